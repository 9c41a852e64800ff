/*
 * Holds a user profile built from one JSON object. JsonParseUtils fills the flat fields first,
 * then the constructor derives a Sex value from the raw sex string and fills four lists from
 * nested arrays using the nested Visitor, Photo, Video and Gift classes. Last, it turns a
 * non-empty fpoint string into lat and lng. After construction most state is read through getters,
 * while a few setters and the two reduce methods change follow, fan, body, privacy and count
 * fields in place. The object is Serializable, and so are the nested element types, which carry
 * their own serialVersionUIDs.
 */
package com.garbenor.xiangyu.model;

import android.text.TextUtils;

import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fengcai implements Serializable{
	
	/**用户状态: 被封*/
	public static final int STATUS_BANNED = 0;

	private static final long serialVersionUID = 1L;

	public static class AddPhoto{
		
	}
	
	public static class AddVideo{
		
	}
	
	/**
	 * Visitor takes its id from uid and its avatar URL from pic; getString throws JSONException
	 * when either key is missing, and that exception propagates out of this constructor.
	 */
	public static class Visitor extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public Visitor(JSONObject o)throws JSONException{
			super(o.getString("uid"));
			
			mAvatarUrl = o.getString("pic");
		}
		
		private final String mAvatarUrl;
		
		public String getAvatarUrl(){
			return mAvatarUrl;
		}
	}
	
	/**
	 * Photo takes its id from pid and stores the pic value in the inherited mPicUrl field.
	 */
	public static class Photo extends PicUrlObject{
		
		private static final long serialVersionUID = 1L;
		
		public Photo(JSONObject o) throws JSONException{
			super(o.getString("pid"));
			
			mPicUrl = o.getString("pic");
		}
	}
	
	/**
	 * BaseVideo reads its own keys from the same object first; only then is the inherited
	 * thumbnail field set from videopic.
	 */
	public static class Video extends BaseVideo{
		
		private static final long serialVersionUID = 1L;
		
		public Video(JSONObject o) throws JSONException{
			super(o);
			
			mThumbPic = o.getString("videopic");
		}
		
	}
	
	/**
	 * This Gift differs from the top-level Gift in this package: it reads gid, gname and gpic,
	 * while the other reads gid and name and leaves pic, score and grace to JsonParseUtils.
	 */
	public static class Gift extends NameObject{
		
		private static final long serialVersionUID = 1L;
		
		private String mUrl;
		
		public Gift(JSONObject o) throws JSONException{
			super(o.getString("gid"));
			
			mName = o.getString("gname");
			mUrl = o.getString("gpic");
		}
		
		public String getUrl(){
			return mUrl;
		}
	}
	
	private String avatar;
	private String name;
	private String rename;
	private String age;
	private String sex;
	private Sex _sex;
	private long birthday;
	private long distance;
	private String sign;
	private long online;
	private int view;
	private String level;
	private String levelpic;
	private String sound;
	private boolean yourfans;
	private boolean myfans;
	private int follownum;
	private String grade;
	private int grace;
	private int maxgrace;
	private int exp;
	private int maxexp;
	private String viewnum;
	/**
	 * The lists are created here, before the constructor body runs, so each parseArrays call has a
	 * non-null list to fill.
	 */
	private List<Visitor> visitors = new ArrayList<Visitor>();
	/**
	 * picnum is a counter separate from photos.size(), and videonum is separate from
	 * videos.size(); the reduce methods change only the counters, so counts and list sizes can
	 * differ.
	 */
	private int picnum;
	private List<Photo> photos = new ArrayList<Photo>();
	private int videonum;
	private List<Video> videos = new ArrayList<Video>();
	private String fmarriage;
	private String fheight;
	private String fweight;
	private String fbody;
	private String fmouthmoney;
	private String fblood;
	private String fprofession;
	private String fpurpose;
	private String fhobby;
	private boolean fshowprivacy;
	private String pdate;
	private String pcharacter;
	private String pwine;
	private String psmoke;
	private String pconsume;
	private String pshop;
	private String ppet;
	private String phabit;
	private String pclothes;
	private String ptype;
	private String phouse;
	private String pcar;
	private String fpoint;
	private boolean fshowpoint;
	/**
	 * lat and lng stay 0 unless fpoint is non-empty; isFshowpoint treats lat == 0 as meaning no
	 * location was parsed.
	 */
	private double lat;
	private double lng;
	private int giftnum;
	private List<Gift> gifts = new ArrayList<Gift>();
	
	private String group;
	private String groupid;
	
	private String fbindweibo;
	private String fweiboname;
	private String fweibosign;
	private String fweibourl;
	private boolean fshowphone;
	private String fphone;
	
	private int fstatus;
	
	private boolean ischat;
	
	private int fusertype;
	
	public Fengcai(JSONObject o) throws JSONException{
		// This must run first, because the steps below read sex and fpoint, which would otherwise
		// still be null.
		JsonParseUtils.parse(o, this);
		
		// getSex returns this derived value; the raw sex string has no getter.
		_sex = Sex.valueOf(sex);
		
		// Each list is paired with a JSON array key and the nested class used for its elements:
		// viewlist with Visitor, piclist with Photo, videolist with Video and giftlist with Gift.
		JsonParseUtils.parseArrays(o, visitors,
				"viewlist", Visitor.class);
		
		JsonParseUtils.parseArrays(o, photos,
				"piclist", Photo.class);
		
		JsonParseUtils.parseArrays(o, videos,
				"videolist", Video.class);
		
		JsonParseUtils.parseArrays(o, gifts,
				"giftlist", Gift.class);
		
		// TextUtils.isEmpty covers both null and an empty string, so a profile without a point
		// keeps lat and lng at 0. Otherwise index 0 of the pair from pointToLocation becomes lat
		// and index 1 becomes lng.
		if(!TextUtils.isEmpty(fpoint)){
			double[] location = XHApplication.pointToLocation(fpoint);
			lat = location[0];
			lng = location[1];
		}
	}
	
	public String getName(){
		return name;
	}

	public String getRename() {
		return rename;
	}

	public String getAge() {
		return age;
	}

	public Sex getSex() {
		return _sex;
	}

	public long getBirthday() {
		return birthday;
	}
	
	public long getDistance() {
		return distance;
	}

	public String getSign() {
		return sign;
	}

	public long getOnline() {
		return online;
	}

	public int getView() {
		return view;
	}

	public String getLevel() {
		return level;
	}
	
	public String getLevelPic(){
		return levelpic;
	}

	public String getSound() {
		return sound;
	}

	public int getFollownum() {
		return follownum;
	}
	
	/**
	 * The setters for follownum, yourfans and myfans change only this object's fields.
	 */
	public void setFollownum(int n){
		follownum = n;
	}

	public void setYourfans(boolean bFans){
		yourfans = bFans;
	}
	
	public boolean isYourfans() {
		return yourfans;
	}

	public boolean isMyfans() {
		return myfans;
	}
	
	public void setMyfans(boolean b){
		myfans = b;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getGrade() {
		return grade;
	}

	public int getGrace() {
		return grace;
	}

	public int getMaxgrace() {
		return maxgrace;
	}

	public int getExp() {
		return exp;
	}

	public int getMaxexp() {
		return maxexp;
	}
	
	public String getViewnum() {
		return viewnum;
	}

	public List<Visitor> getVisitors() {
		return visitors;
	}

	public int getPicnum() {
		return picnum;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public int getVideonum() {
		return videonum;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public String getFmarriage() {
		return fmarriage;
	}

	public String getFheight() {
		return fheight;
	}

	public String getFweight() {
		return fweight;
	}

	public String getFbody() {
		return fbody;
	}
	
	/**
	 * setHeight, setWeight and setBody write fheight, fweight and fbody, the same fields that
	 * getFheight, getFweight and getFbody return.
	 */
	public void setHeight(String s){
		fheight = s;
	}
	
	public void setWeight(String s){
		fweight = s;
	}
	
	public void setBody(String s){
		fbody = s;
	}
	
	public String getFmouthmoney() {
		return fmouthmoney;
	}

	public String getFblood() {
		return fblood;
	}

	public String getFprofession() {
		return fprofession;
	}

	public String getFpurpose() {
		return fpurpose;
	}

	public String getFhobby() {
		return fhobby;
	}
	
	public void setFshowprivacy(boolean b){
		fshowprivacy = b;
	}

	public boolean isFshowprivacy() {
		return fshowprivacy;
	}

	public String getPdate() {
		return pdate;
	}

	public String getPcharacter() {
		return pcharacter;
	}

	public String getPwine() {
		return pwine;
	}

	public String getPsmoke() {
		return psmoke;
	}

	public String getPconsume() {
		return pconsume;
	}

	public String getPshop() {
		return pshop;
	}

	public String getPpet() {
		return ppet;
	}

	public String getPhabit() {
		return phabit;
	}

	public String getPclothes() {
		return pclothes;
	}

	public String getPtype() {
		return ptype;
	}

	public String getPhouse() {
		return phouse;
	}

	public String getPcar() {
		return pcar;
	}
	
	/**
	 * This is true only when the fshowpoint flag is set and lat is non-zero; a parsed latitude of
	 * exactly 0 also counts as no location.
	 */
	public boolean isFshowpoint(){
		return fshowpoint && lat != 0;
	}

	public String getFpoint() {
		return fpoint;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getGiftnum() {
		return giftnum;
	}

	public List<Gift> getGifts() {
		return gifts;
	}
	
	public String getGroup(){
		return group;
	}
	
	public String getGroupId(){
		return groupid;
	}

	public String getFbindweibo() {
		return fbindweibo;
	}

	public String getFweiboname() {
		return fweiboname;
	}

	public String getFweibosign() {
		return fweibosign;
	}

	public String getFweibourl() {
		return fweibourl;
	}

	public boolean isFshowphone() {
		return fshowphone;
	}

	public String getFphone() {
		return fphone;
	}
	
	public int getFstatus(){
		return fstatus;
	}

	public boolean isChat(){
		return ischat;
	}

	/**
	 * There is no lower bound, so calling this when picnum is 0 gives -1; the photos list is left
	 * unchanged.
	 */
	public void reducePhotoCount(){
		picnum --;
	}
	

	public void reduceVideoCount(){
		videonum --;
	}

	/**
	 * This returns true regardless of any field, as do canLookMoreVideo and isSound.
	 */
	public boolean canLookMorePhoto() {
		return true;
	}


	public boolean canLookMoreVideo() {
		return true;
	}

	/**
	 * This is true only when fusertype is exactly 2; any other value, 0 included, gives false.
	 */
	public boolean isIPhone() {
		return fusertype == 2;
	}

	public boolean isSound() {
		return true;
	}



	
}
