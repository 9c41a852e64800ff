/*
 * Holds a reservation form made of scalar store and pricing fields plus a parameter list, where
 * each parameter has its own value list. Both levels read a "list" array through
 * JsonParseUtils.parseArrays, given OrderParam.class here and OrderValue.class inside OrderParam.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderReserve {
	private String store;
	
	private String discount;
	
	private String score;
	
	private String people;
	
	private int type;
	
	private String tid;
	
	private List<OrderParam> lists;
	
	private String room;
	
	public OrderReserve(JSONObject jsonObject) throws JSONException{
		JsonParseUtils.parse(jsonObject, this);
		// lists is created after parse runs, so it is a fresh non-null list when handed to
		// parseArrays and later to getLists callers.
		lists = new ArrayList<OrderReserve.OrderParam>();
		JsonParseUtils.parseArrays(jsonObject, lists, "list", OrderParam.class);
	}

	public String getStore() {
		return store;
	}

	public String getDiscount() {
		return discount;
	}

	public String getScore() {
		return score;
	}

	public String getPeople() {
		return people;
	}

	public int getType() {
		return type;
	}

	public String getTid() {
		return tid;
	}

	public List<OrderParam> getLists() {
		return lists;
	}
	
	
	
	public static class OrderParam extends NameObject{
		private static final long serialVersionUID = 1L;

		public OrderParam(JSONObject jsonObject) throws JSONException{
			super(jsonObject.getString("id"), jsonObject.getString("name"));
			// values is already initialized here even though it is declared below, because Java
			// runs field initializers right after the super call.
			JsonParseUtils.parseArrays(jsonObject, values, "list", OrderValue.class);
		}

		public List<OrderValue> values = new ArrayList<OrderReserve.OrderValue>();
	}
	
	public static class OrderValue extends NameObject{
		private static final long serialVersionUID = 1L;

		public OrderValue(JSONObject jsonObject) throws JSONException{
			// Uses the "typeid" key, not "id", as the value's identifier.
			super(jsonObject.getString("typeid"), jsonObject.getString("name"));
		}
		
		
	}
	
}
