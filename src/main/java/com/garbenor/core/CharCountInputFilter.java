/*
 * An InputFilter that weighs the text an edit would produce and trims the inserted run at the
 * first character that would push the weighted count over the cap.
 */
package com.garbenor.core;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Caps an EditText's text at a count in which an ASCII character counts 1 and any other
 * character (Chinese for one) counts 2; input past the cap is cut off.
 */
public class CharCountInputFilter implements InputFilter {

	private final int mMaxCount;

	/** The filter sees the EditText's text through filter's dest. */
	public CharCountInputFilter(EditText editText, int maxCount) {
		mMaxCount = maxCount;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Weight of the text that stays, which is dest before and after the replaced range
		// dstart..dend. For example, with cap 10 and dest "abc你好" weighing 7, typing "de你" keeps
		// "de" (9) and drops 你 (11).
		int count = count(dest, 0, dstart) + count(dest, dend, dest.length());
		int keep = start;
		while (keep < end) {
			int c = weight(source.charAt(keep));
			if (count + c > mMaxCount) {
				break;
			}
			count += c;
			++keep;
		}
		// Null tells Android to accept source unchanged; otherwise only the prefix that fits goes
		// in.
		if (keep == end) {
			return null;
		}
		return source.subSequence(start, keep);
	}

	private static int count(CharSequence s, int start, int end) {
		int count = 0;
		for (int index = start; index < end; ++index) {
			count += weight(s.charAt(index));
		}
		return count;
	}

	private static int weight(char c) {
		return c < 128 ? 1 : 2;
	}
}
