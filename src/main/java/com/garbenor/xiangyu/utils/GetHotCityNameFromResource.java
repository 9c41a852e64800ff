/*
 * Builds a sorted City list from one comma-separated string resource. Each entry in it is a
 * province, a colon, then cities separated by pipes. It then records where each first-letter
 * spelling first appears, so a list can jump to a letter's section. getFirtCharacterFromResource
 * expects the sorted list from getSortArrayFromResource, because it records positions in list
 * order.
 */
package com.garbenor.xiangyu.utils;

import android.content.Context;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetHotCityNameFromResource {
	/**
	 * 从资源文件得到城市列表数组
	 * 
	 * @param context
	 * @return 按城市首字符排好序的城市列表(重复)
	 */
	public static List<City> getSortArrayFromResource(Context context) {
		List<City> citys_list = new ArrayList<City>();
		String all_city = context.getResources().getString(R.string.citys);
		// For an entry such as "P:A|B", the province is P, and A and B each become a City paired
		// with P.
		String[] citys = all_city.split(",");
		for (String provinceStr : citys) {
			// An entry with no colon gives -1 here, and substring(0, -1) then throws
			// StringIndexOutOfBoundsException.
			final int nStart = provinceStr.indexOf(":");
			String province_string = provinceStr.substring(0, nStart).trim();
			String cityArray_string = provinceStr.substring(nStart + 1);
			// The pipe is escaped because split takes a regular expression.
			String[] cityArray = cityArray_string.split("\\|");
			for (String city_string : cityArray) {
				City c = new City(province_string, city_string);
				citys_list.add(c);
			}
		}
		Collections.sort(citys_list);
		return citys_list;
	}

	/**
	 * 从城市列表得到城市首字母位置
	 * 
	 * @param mCities
	 *            排好序的城市列表(重复)
	 * @return 城市首字符和索引映射、索引顺序列表
	 */
	public static FirCharToPosition getFirtCharacterFromResource(List<City> mCities) {
		FirCharToPosition firCharToPosition = new FirCharToPosition();
		// A null list gives an empty result, so getPosition returns -1 for every letter.
		if (mCities != null) {
			for (City city : mCities) {
				String firstChar = city.getFirstSpell();
				// Only the first city with each spelling is recorded, so charSet keeps the letters
				// in the order they first appear in the list.
				if (!firCharToPosition.charToPositionMap
						.containsKey(firstChar)) {
					firCharToPosition.charSet.add(firstChar);
					firCharToPosition.charToPositionMap.put(firstChar,
							mCities.indexOf(city));
				}
			}
			return firCharToPosition;
		} else {
			return firCharToPosition;
		}
	}

	/**
	 * 城市首字符和索引映射、索引顺序列表
	 */
	public static class FirCharToPosition {
		private Map<String, Integer> charToPositionMap = new HashMap<String, Integer>();
		private List<String> charSet = new ArrayList<String>();

		/** 获得城市首字母对应在城市列表中第一次出现位置 */
		public int getPosition(String c) {
			// Returns -1 for a letter with no cities, so callers can tell "absent" apart from
			// index 0.
			return charToPositionMap.containsKey(c) ? charToPositionMap.get(c)
					: -1;
		}

		public Map<String, Integer> getCharToPositionMap() {
			return charToPositionMap;
		}

		/** CharSet */
		public List<String> getCharSet() {
			return charSet;
		}
	}
}
