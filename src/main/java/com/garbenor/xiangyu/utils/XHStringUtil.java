/*
 * String helpers: emptiness checks, byte length under an encoding, pinyin-based first letters for
 * sort keys, a case-aware comparison, an in-place sort built on that comparison, and removal of
 * duplicates.
 */
package com.garbenor.xiangyu.utils;

import com.garbenor.utils.PinyinUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class XHStringUtil {

	/**
	 * 判断是否为空
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isEmpty(final String string,boolean trimFlg) {
		// With trimFlg true, a string of only whitespace also counts as empty.
		return string == null || (trimFlg ? string.trim() : string).length() == 0;
	}
	/**
	 * 返回字符串的字节长
	 * 
	 * @param string
	 * @param encoding
	 * @return 当前字符串取指定编码的字节长
	 */
	public static int getByteLength(final String string, String encoding) {
		if (isEmpty(string, false)) {
			return 0;
		}
		try {
			// A blank encoding falls back to GBK. An unsupported encoding drops to the -1 below,
			// while an empty string gives 0.
			return isEmpty(encoding, true) ? string.getBytes("GBK").length
					: string.getBytes(encoding).length;
		} catch (UnsupportedEncodingException e) {
		}
		return -1;
	}
	/**
	 * Null转空字符串
	 */
	public static String NullToSpace(final String string) {
		return isEmpty(string, false) ? "" : string;
	}
	
	/**
	 * 输入:中文汉字 返回:中文汉子拼音的第一个字符
	 * 
	 * @param oriStr
	 * @return
	 */
	public static String getFirstLetter(String oriStr) {
		if (oriStr == null) {
			return null;
		}
		// Takes the lowercased first character of whatever PinyinUtils.getPinyin returns for the
		// input.
		return PinyinUtils.getPinyin(oriStr).toLowerCase(Locale.getDefault())
				.substring(0, 1);

	}
	/***
	 * 将汉字转换成拼音字母首字母的大写表示，包括英文字符串
	 * 
	 * @param string
	 * @return
	 */
	public static String getSortName(final String string) {
		if (isEmpty(string, false)) {
			return null;
		}
		// A single character skips the builder and goes straight to uppercase.
		if (string.length() == 1) {
			return getFirstLetter(string).toUpperCase(Locale.getDefault());
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			// Each character is converted on its own and the letters are joined, so a
			// two-character name gives two uppercase letters.
			sb.append(getFirstLetter(string.substring(i, i + 1)));
		}
		return sb.toString().toUpperCase(Locale.getDefault());
	}
	/**
	 * 比较两个字符串的大小(不区分大小写)
	 * 
	 * @param src
	 *            源字符串
	 * @param dest
	 *            目标字符串
	 * @return 相等则返回0；否则，返回字符串src与dest开始不同的那个字符的ASCII码之差
	 */
	public static int compare(String src, String dest) {
		char[] c_src = src.toCharArray(), c_dest = dest.toCharArray();
		int olen = c_src.length < c_dest.length ? c_src.length
				: c_dest.length;

		for (int i = 0; i < olen; i++) {
			char cs = c_src[i], cd = c_dest[i];
			// 不区分大小写
			cs = cs >= 97 // a
			? (char) (cs - 32) : cs;
			cd = cd >= 97 // a
			? (char) (cd - 32) : cd;
			if (cs != cd) {
				// 不同 则比较两个字符
				return cs - cd;
			} else {
				// 相同，比较大小写
				if (c_src[i] != c_dest[i]) {
					// Letters that match apart from case still differ here: "a" against "A" gives
					// 97 - 65 = 32, so uppercase sorts first.
					return c_src[i] - c_dest[i];
				}
				continue;
			}
		}
		if (c_src.length == c_dest.length) {
			return 0;
		} else {
			// When one string is a prefix of the other, the result is the next character of the
			// longer one, signed by which side is longer. "ab" against "a" gives 98, and "a"
			// against "ab" gives -98.
			return c_src.length > c_dest.length ? c_src[olen] : // 以大的字符为参照
					-c_dest[olen]; // 以大的字符为参照
		}

	}
	/**
	 * 对字符串数组进行排序
	 * 
	 * @param src
	 */
	public static void sort(String[] src) {
		if (src.length == 0) {
			return;
		}
		// Works as a queue of [head, end] ranges. count is the last queued slot, and the loop ends
		// once every queued range has been split.
		int[][] location = new int[src.length][2];
		int count = 0;
		location[0][0] = 0;// 起始位置
		location[0][1] = src.length - 1;// 结尾
		for (int i = 0; i <= count; i++) {
			int head = location[i][0], end = location[i][1];
			// 正向指针，1为指向下一个，0为保持
			int dst[] = { 0, 1 };
			int h = head, e = end;
			// Only one pointer moves per step, and each swap flips which one. This keeps the first
			// element of the range under a pointer until h meets e, where it lands in its final
			// place.
			for (; h < e; h += dst[0], e -= dst[1]) {
				if (compare(src[h], src[e]) > 0) {
					String tmp = src[h];
					src[h] = src[e];
					src[e] = tmp;
					// 交换过后指针反向
					dst[0] = 1 - dst[0];
					dst[1] = 1 - dst[1];
				}
			}
			// 基准位置左右两段分别入队
			if (e - head > 1) {
				++count;
				location[count][0] = head;
				location[count][1] = e - 1;
			}
			if (end - h > 1) {
				++count;
				location[count][0] = h + 1;
				location[count][1] = end;
			}
		}
	}
	/**
	 * 去除数组中的重复元素(不保证顺序)
	 * 
	 * @param a
	 * @return
	 */
	public static String[] array_unique(String[] a) {
		// HashSet drops duplicates by equals, so the order of the returned array is not kept.
		Set<String> set = new HashSet<String>();
		set.addAll(Arrays.asList(a));
		return set.toArray(new String[0]);
	}
}
