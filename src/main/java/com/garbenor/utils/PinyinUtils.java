package com.garbenor.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Chinese characters to pinyin (lower case, no tones) through pinyin4j; other characters stay as
 * they are.
 */
public class PinyinUtils {

	private static final HanyuPinyinOutputFormat sFormat = new HanyuPinyinOutputFormat();
	static{
		sFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		sFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		sFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String getPinyin(String s){
		StringBuilder sb = new StringBuilder();
		if(s != null){
			for(int i = 0; i < s.length(); ++i){
				char c = s.charAt(i);
				String py = toPinyin(c);
				if(py == null){
					sb.append(c);
				}else{
					sb.append(py);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The upper-case first letter of the first character's pinyin (or the character itself when
	 * it has none); empty for an empty string.
	 */
	public static String getFirstSpell(String s){
		if(s == null || s.length() == 0){
			return "";
		}
		char c = s.charAt(0);
		String py = toPinyin(c);
		if(py != null && py.length() > 0){
			c = py.charAt(0);
		}
		return String.valueOf(Character.toUpperCase(c));
	}

	private static String toPinyin(char c){
		if(c < 128){
			return null;
		}
		try{
			String[] pys = PinyinHelper.toHanyuPinyinStringArray(c, sFormat);
			return pys != null && pys.length > 0 ? pys[0] : null;
		}catch(Exception e){
			return null;
		}
	}
}
