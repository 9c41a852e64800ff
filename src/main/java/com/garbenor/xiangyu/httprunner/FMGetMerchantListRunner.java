/*
 * Builds the merchant search form from twelve positional string parameters and posts it to the
 * Find store endpoint. It returns the next-page cursor, the hasmore flag and the FMMerchant list,
 * in that order. point, city, area, type, sort, ismap and last are always put in the form, while
 * the optional filters are left out when empty. JSON errors are swallowed, so success is always
 * reported once the post returns.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.FMMerchant;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMGetMerchantListRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String point = (String) event.getParamAtIndex(0);//当前经纬度
		String city = (String) event.getParamAtIndex(1);//当前城市
		String area = (String) event.getParamAtIndex(2);//当前区域
		String search = (String) event.getParamAtIndex(3);//搜索名称
		String distance = (String) event.getParamAtIndex(4);//距离
		String type = (String) event.getParamAtIndex(5);//品类
		String sort = (String) event.getParamAtIndex(6);//排序
		String order = (String) event.getParamAtIndex(7);//排序方向
		String ismap = (String) event.getParamAtIndex(8);
		String last = (String) event.getParamAtIndex(9);//分页
		
		String left = (String) event.getParamAtIndex(10);//上传位置
		String right = (String) event.getParamAtIndex(11);//上传位置
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("point", point);
		mapValues.put("city", city);
		mapValues.put("area", area);
		// search, distance and order are checked with XHStringUtil.isEmpty, while left and right
		// below use TextUtils.isEmpty, which treats null and zero-length strings as empty.
		if (!XHStringUtil.isEmpty(search, false)) {
			mapValues.put("search", search);
		}
		if (!XHStringUtil.isEmpty(distance, false)) {
			mapValues.put("distance", distance);
		}
		mapValues.put("type", type);
		mapValues.put("sort", sort);
		if (!XHStringUtil.isEmpty(order, false)) {
			mapValues.put("order", order);	
		}
		mapValues.put("ismap", ismap);
		mapValues.put("last", last);
		if (!TextUtils.isEmpty(left)) {
			mapValues.put("left", left);
		}
		if (!TextUtils.isEmpty(right)) {
			mapValues.put("right", right);
		}
		
		JSONObject jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Find&a=store", mapValues);
		
		// These defaults survive a JSONException: a reply with no last key yields a null cursor,
		// hasmore false and an empty list.
		String lastID = null;
		boolean hasmore = false;
		List<FMMerchant> merchants = new ArrayList<FMMerchant>();
		try {
			lastID = jsonObject.getString("last");
			hasmore = jsonObject.getBoolean("hasmore");
			JSONArray jsonObjs = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				FMMerchant merchant = new FMMerchant(jsonObj);
				merchants.add(merchant);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The order here is cursor, flag, list, unlike DiscountGroupPlaza, so callers must read
		// index 0 as the cursor and index 2 as the list.
		event.addReturnParam(lastID);
		event.addReturnParam(hasmore);
		event.addReturnParam(merchants);
		event.setSuccess(true);
	}

}
