/*
 * Supplies the smiley tab of the chat edit view: a tab button showing the first smiley, and a grid
 * of all sixteen. Clicking a cell inserts the text code "[sN]" at the cursor, where N is the
 * cell's position and its index into SMILEYS. An ImageSpan covers the code, so the input shows the
 * picture while the underlying text stays the code.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbenor.view.XChatEditView;
import com.garbenor.xiangyu.R;

/**
 * The QQ expressions of the chat edit view: a grid of smileys; a picked one goes into the input
 * as its code "[sN]", shown as the smiley.
 */
public class EditViewQQExpressionProvider implements XChatEditView.ExpressionProvider {

	/**
	 * The position in this array is the N written into the code, e.g. smiley_3 inserts [s3].
	 */
	private static final int[] SMILEYS = { R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2,
			R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7,
			R.drawable.smiley_8, R.drawable.smiley_9, R.drawable.smiley_10, R.drawable.smiley_11,
			R.drawable.smiley_12, R.drawable.smiley_13, R.drawable.smiley_14, R.drawable.smiley_15 };

	@Override
	public View createTabButton(Context context) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(SMILEYS[0]);
		return iv;
	}

	@Override
	public View createExpressionView(final Context context, final EditText editText) {
		GridView gv = (GridView) LayoutInflater.from(context).inflate(R.layout.editview_qqexpression, null);
		gv.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return SMILEYS.length;
			}

			@Override
			public Object getItem(int position) {
				return SMILEYS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused, and only its picture is changed.
				ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
				iv.setImageResource(SMILEYS[position]);
				return iv;
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = "[s" + position + "]";
				SpannableString ss = new SpannableString(code);
				Drawable d = context.getResources().getDrawable(SMILEYS[position]);
				// The picture is squared to the text size, e.g. 42 px text gives a 42 by 42
				// smiley, so it sits in the line like a character.
				int size = (int) editText.getTextSize();
				d.setBounds(0, 0, size, size);
				// EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the code out of the
				// span.
				ss.setSpan(new ImageSpan(d), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserts at the start of the selection without replacing any selected text.
				editText.getText().insert(editText.getSelectionStart(), ss);
			}
		});
		return gv;
	}
}
