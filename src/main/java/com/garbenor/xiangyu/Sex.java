/*
 * Models sex as two shared instances keyed by 1 and 2. Equality compares that number, and
 * instances can be obtained from int or string forms.
 */
package com.garbenor.xiangyu;

import java.io.Serializable;

public class Sex implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public final static Sex MALE = new Sex(1);
	public final static Sex FEMALE = new Sex(2);
		
	private final int mValue;
	
	private Sex(int nValue){
		mValue = nValue;
	}
	
	/**
	 * Any value other than 1, such as 0 or 3, maps to FEMALE. The string form behaves the same
	 * way, and a null string throws.
	 */
	public static Sex valueOf(int nValue){
		return (nValue == 1 ? MALE : FEMALE);
	}
	
	public static Sex valueOf(String strValue){
		return (strValue.equals("1")) ? MALE : FEMALE;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if(other != null){
			if(this == other){
				result = true;
			}else if(other instanceof Sex){
				if(getIntValue() == ((Sex)other).getIntValue()){
					result = true;
				}
			}
		}
		return result;
	}

	public int getIntValue(){
		return mValue;
	}
	
	public String getStringValue(){
		return String.valueOf(mValue);
	}
	
	@Override
	public String toString() {
		return getStringValue();
	}
}
