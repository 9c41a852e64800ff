/*
 * Merchant promotion parsed from JSON by JsonParseUtils.parse. Plain getters return stored values.
 * getView, getPrice, getDeal and the group getters build display text by adding a unit or by
 * passing the value into a string resource from XHApplication, so those calls need the application
 * instance.
 */
package com.garbenor.xiangyu.model;

import android.text.TextUtils;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import org.json.JSONObject;

public class MerchantFreferentialInfo {
	
	public MerchantFreferentialInfo(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
	
	private String pic;//广告图
	private int type;//广告类型1商家团购2活动
	private boolean status;//是否有效
	private String view;//浏览量
	private String name;//标题
	private String original;//原价
	private String price;//现价
	private String deal;//折扣
	private String endtime;
	private String dealnum;//折扣人数
	private boolean isgroup;
	private String groupnum;//拼团份数
	private String group;//已拼团数
	private String grouppeople;//参与拼团人数
	private String sid;
	private String sname;//商家名字
	private String phone;
	private String info;//简介
	private String address;//地址
	
	
	public String getPic() {
		return pic;
	}
	public int getType() {
		return type;
	}
	public boolean isStatus() {
		return status;
	}
	public String getView() {
		// The visits label and the value are joined with one space.
		return XHApplication.getApplication().getString(R.string.visits) + " " + view;
	}
	public String getName() {
		return name;
	}
	public String getOriginal() {
		return original;
	}
	public String getPrice() {
		// Appends the money-unit resource to the raw price text.
		return price + XHApplication.getApplication().getString(R.string.money_unit);
	}
	public String getDeal() {
		// Appends the discount-unit resource to the raw deal text.
		return deal + XHApplication.getApplication().getString(R.string.zhe);
	}
	public String getEndtime() {
		return endtime;
	}
	public String getDealnum() {
		return dealnum;
	}
	public boolean isIsgroup() {
		return isgroup;
	}
	public String getGroupnum() {
		// groupnum is passed as the format argument of the resource.
		return XHApplication.getApplication().getString(R.string.grouppurchasedetail_groupnumber, groupnum);
	}
	public String getGroup() {
		// TextUtils.isEmpty is true for both null and "", so a missing group count is shown as "0"
		// in the same resource instead of the raw value.
		return TextUtils.isEmpty(group) ? XHApplication.getApplication().getString(R.string.grouppurchasedetail_preferential, "0") : 
			XHApplication.getApplication().getString(R.string.grouppurchasedetail_preferential, group);
	}
	public String getGrouppeople() {
		// grouppeople is passed as the format argument of the resource.
		return XHApplication.getApplication().getString(R.string.grouppurchasedetail_join, grouppeople);
	}
	public String getSid() {
		return sid;
	}
	public String getSname() {
		return sname;
	}
	public String getPhone() {
		return phone;
	}
	public String getInfo() {
		return info;
	}
	public String getAddress() {
		return address;
	}
}
