/*
 * Holds a discount deal and formats its values for display by appending localized units from the
 * application's string resources. No code here assigns the string fields; the constructor passes
 * this object to JsonParseUtils.parse. getGroup and getDistance parse groupdeal, groupwait and
 * distance as decimal integers, throwing NumberFormatException when they are not.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import org.json.JSONObject;

public class Preferential {
	private String did;
	
	private String pic;
	
	private String name;
	
	private String deal;
	
	private String original;
	
	private String price;
	
	private String dealnum;
	
	private boolean isgroup;
	
	private String group;
	
	private String groupdeal;
	
	private String groupwait;
	
	private String distance;
	
	public Preferential(JSONObject  jsonObject){
		JsonParseUtils.parse(jsonObject, this);
	}

	public String getDid() {
		return did;
	}

	public String getPic() {
		return pic;
	}

	public String getName() {
		return name;
	}

	public String getDeal() {
		return deal +XHApplication.getApplication().getString(R.string.zhe);
	}

	public String getOriginal() {
		return original +XHApplication.getApplication().getString(R.string.money_unit);
	}

	public String getPrice() {
		return price + XHApplication.getApplication().getString(R.string.money_unit) ;
	}

	public String getDealnum() {
		return String.format(XHApplication.getApplication().getString(R.string.grouppurchasedetail_reserving),dealnum);
	}

	public Boolean getIsgroup() {
		return isgroup;
	}

	public String getGroupDeal() {
		return group +XHApplication.getApplication().getString(R.string.zhe);
	}

	public String getGroup() {
		StringBuilder sbGroup = new StringBuilder();
		// Picks one of four texts. Nonzero created and waiting counts give "created, waiting";
		// only created gives the created text; only waiting gives the waiting text; both zero give
		// the no-group text. For example, groupdeal "2" with groupwait "0" yields just the created
		// text filled with 2.
		int nGroupDead = Integer.valueOf(groupdeal);
		String strGroup;
		if(nGroupDead != 0){
			sbGroup.append(String.format(XHApplication.getApplication().getString(R.string.grouppurchasedetail_groupcreated), nGroupDead));
			nGroupDead = Integer.valueOf(groupwait);
			if(nGroupDead != 0){
				sbGroup.append(", ");
				sbGroup.append(String.format(XHApplication.getApplication().getString(R.string.grouppurchasedetail_groupcreating), nGroupDead));
			}
			strGroup = sbGroup.toString();
		}else{
			nGroupDead = Integer.valueOf(groupwait);
			if(nGroupDead != 0){
				strGroup = String.format(XHApplication.getApplication().getString(R.string.grouppurchasedetail_groupcreating), nGroupDead);
			}else{
				strGroup = XHApplication.getApplication().getString(R.string.grouppurchasedetail_nogroup);
			}
		}
		return strGroup;
	}

	public String getDistance() {
		int nDis = Integer.valueOf(distance);
		String strDistance;
		// Below 1000 shows metres, otherwise kilometres with one decimal: 850 gives "850m" and
		// 1500 gives "1.5Km".
		if(nDis < 1000){
			strDistance = String.format("%dm", nDis);
		}else{
			strDistance = String.format("%.1fKm", nDis / 1000.0f);
		}
		return strDistance;
	}

}
