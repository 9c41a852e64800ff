/*
 * Full group detail parsed from one JSON object, together with its member list. Members are kept
 * twice, in a LinkedList for display order and in a HashMap for lookup by id. The creator id is
 * taken from the first member entry. getSelfRole combines that creator id, the isadmin flag and
 * IMKernel's local-user check into one of the MEMBER_ roles, and getMemberRole looks up the role
 * of any other user.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.im.IMKernel;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetail extends NameObject{

	/**普通成员*/
	public static final int MEMBER_NORMAL = 1;
	/**管理员*/
	public static final int MEMBER_ADMIN = 2;
	/**群主*/
	public static final int MEMBER_CREATOR = 3;
	
	/**未加入*/
	public static final int STATUS_NOTJOIN = 1;
	/**已加入*/
	public static final int STATUS_JOINED = 2;
	/**群主*/
	public static final int STATUS_CREATOR = 3;
	
	private static final long serialVersionUID = 1L;

	private final String mCode;
	private final String mCreatorName;
	private String mType;
	private final String mGrade;
	private long mJoinRange;
	private final String mArea;
	private String mPic;
	private final String mPeople;
	private final int mStatus;
	private boolean mIsSelfAdmin;
	private String mCreatorId;
	
	/**
	 * Both collections hold the same Member objects, so a Member.setRole change shows through
	 * either one. A duplicate uid appears twice in mMembers, but the map keeps only the last of
	 * them.
	 */
	private HashMap<String, Member> mMapIdToMember = new HashMap<String, GroupDetail.Member>();
	private final List<Member> mMembers = new LinkedList<GroupDetail.Member>();
	
	public GroupDetail(String id,JSONObject o)throws JSONException{
		super(id);
		mName = o.getString("gname");
		mCode = o.getString("code");
		mGrade = o.getString("grade");
		mCreatorName = o.getString("name");
		mType = o.getString("type");
		mJoinRange = o.getLong("range");
		// Line breaks are stripped from area once, when it is parsed.
		mArea = o.getString("area").replaceAll("\n", "");
		mPic = o.getString("pic");
		mPeople = o.getString("people");
		mStatus = o.getInt("status");
		// isadmin is optional, and only the string 1 counts as admin; otherwise mIsSelfAdmin stays
		// false.
		if(o.has("isadmin")){
			mIsSelfAdmin = "1".equals(o.getString("isadmin"));
		}
		JSONArray ja = o.getJSONArray("data");
		for(int i = 0,count = ja.length();i < count;i++){
			Member m = new Member(ja.getJSONObject(i));
			// The first entry of data is taken as the creator; an empty data array leaves
			// mCreatorId null.
			if(mCreatorId == null){
				mCreatorId = m.getId();
			}
			mMembers.add(m);
			mMapIdToMember.put(m.getId(), m);
		}
	}
	
	@Override
	public void setName(String name) {
		mName = name;
	}
	
	public void setType(String type){
		mType = type;
	}
	
	public void setRange(long range){
		mJoinRange = range;
	}
	
	public void setPic(String pic){
		mPic = pic;
	}

	public String getCode() {
		return mCode;
	}

	public String getCreatorName() {
		return mCreatorName;
	}

	public String getType() {
		return mType;
	}

	public String getGrade() {
		return mGrade;
	}

	public long getJoinRange() {
		return mJoinRange;
	}

	public String getArea() {
		return mArea;
	}

	public String getPic() {
		return mPic;
	}

	public String getPeople() {
		return mPeople;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getCreatorId() {
		return mCreatorId;
	}

	public boolean isSelfAdmin() {
		return mIsSelfAdmin;
	}
	
	public int getSelfRole(){
		// The result is creator if the local user is the creator id, else admin if isadmin was 1,
		// else normal. For example, a non-creator with isadmin 1 gets MEMBER_ADMIN.
		return IMKernel.isLocalUser(mCreatorId)?MEMBER_CREATOR:(isSelfAdmin()?MEMBER_ADMIN:MEMBER_NORMAL);
	}
	
	/**
	 * This returns the internal list itself, so changes made through it affect this object, and
	 * mMapIdToMember is not updated by them.
	 */
	public Collection<Member> getMembers(){
		return mMembers;
	}
	
	public Member getMember(String id){
		return mMapIdToMember.get(id);
	}
	
	public int getMemberRole(String id){
		Member m = getMember(id);
		// An id that is not in the map, null included, is treated as a normal member.
		return m == null?MEMBER_NORMAL:m.getRole();
	}
	
	/**
	 * Member reads uid, upic, isvip and class, all of them required. isvip is true only for the
	 * string 1, and class becomes the role, which can be changed later.
	 */
	public static class Member extends IDObject{

		private static final long serialVersionUID = 1L;
		
		private final String mPic;
		private final boolean mIsVip;
		private int mRole;
		
		public Member(JSONObject o)throws JSONException{
			super(o.getString("uid"));
			
			mPic = o.getString("upic");
			mIsVip = "1".equals(o.getString("isvip"));
			mRole = o.getInt("class");
		}
		
		public String getPic(){
			return mPic;
		}
		
		public boolean isVip(){
			return mIsVip;
		}
		
		public int getRole(){
			return mRole;
		}
		
		public void setRole(int role){
			mRole = role;
		}
	}
}
