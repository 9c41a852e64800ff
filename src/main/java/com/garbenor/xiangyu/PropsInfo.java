/*
 * Carries a prop's image URL, id, vip flag and price list between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must use the same field order (string, int,
 * int, list), and CREATOR builds instances through that constructor.
 */
package com.garbenor.xiangyu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PropsInfo implements Parcelable{

	public String imgUrl;
	public int propsId;
	public int bvip;
	public List<PropsPrice> prices; 
	
	public PropsInfo(String imgUrl,int propsId,int bvip,List<PropsPrice> prices)
	{
		this.imgUrl			= imgUrl;
		this.propsId		= propsId;
		this.bvip			= bvip;
		this.prices			= prices; 
	}
	
	/**
	 * Serializable so Parcel.writeList can store each price entry inside the list.
	 */
	public static class PropsPrice implements java.io.Serializable
	{
		public PropsPrice(int price,int time)
		{
			this.price		= price;
			this.time		= time;
		}
		
		public int price;
		public int time;
	}

	public PropsInfo(Parcel source)
	{
		imgUrl				= source.readString();
		propsId				= source.readInt();
		bvip				= source.readInt();
		
		// readArrayList rebuilds the list written by writeList, using this class's loader to
		// resolve the serialized entries.
		prices				= source.readArrayList(PropsPrice.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imgUrl);
		dest.writeInt(propsId);
		dest.writeInt(bvip);
		dest.writeList(prices);
	}
	
	public final static Parcelable.Creator<PropsInfo> CREATOR = new Creator<PropsInfo>()
	{
		@Override
		public PropsInfo[] newArray(int size)
		{
			return new PropsInfo[size];
		}
		
		@Override
		public PropsInfo createFromParcel(Parcel source)
		{
			return new PropsInfo(source);
		}
	};
}
