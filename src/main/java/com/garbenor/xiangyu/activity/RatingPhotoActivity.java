/*
 * Collects a star rating and a short comment for a photo and sends them out through a
 * Get_PhotoComment event. A text watcher checks the comment against a 15-character limit and shows
 * the negative remaining count only once the limit is exceeded. The complete button in the title
 * reads both values. If the rating is at least 1, it submits them and closes the screen; otherwise
 * it shows a dialog asking for a score.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class RatingPhotoActivity extends XHBaseActivity {
	private static final int MAX_SIZE = 15;
	private float mScore = 1;
	private EditText mEditTextContent;
	private TextView mTextViewSize;
	private RatingBar mRatingBarScore;
	private String mComment;
	/**
	 * True once the comment has been edited and fits the limit. It starts false, so an untouched
	 * comment also triggers the notice toast in prepareData.
	 */
	private Boolean mIsEffect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.complete);
		findView();
	}

	private void findView() {

		mEditTextContent = (EditText) findViewById(R.id.et);
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				

				// Length is taken from the text length. With 20
				// characters, the counter shows 15 - 20 = -5 and the
				// comment is marked over the limit.
				int curPosition = s.length();
				// At or under the limit, the counter is reset to 0 and hidden.
				if (curPosition - MAX_SIZE <= 0) {
					mTextViewSize.setText(getString(R.string.text_notice,
							Integer.valueOf(0)));
					mTextViewSize.setVisibility(View.GONE);
					mIsEffect = true;
				} else {
					mTextViewSize.setVisibility(View.VISIBLE);
					mTextViewSize.setText(getString(R.string.text_notice,
							Integer.valueOf(MAX_SIZE - curPosition)));
					mIsEffect = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				

			}

			@Override
			public void afterTextChanged(Editable s) {
				

			}

		});
		mTextViewSize = (TextView) findViewById(R.id.limit_tv);
		mTextViewSize.setText(getString(R.string.text_notice,
				Integer.valueOf(MAX_SIZE)));

		mRatingBarScore = (RatingBar) findViewById(R.id.score);

	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.rating_title;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		prepareData();
		// A rating below 1 counts as no score: nothing is sent and the screen stays open.
		if (mScore >= 1) {
			mEventManager.runEvent(XHEventCode.Get_PhotoComment, mScore, mComment);
			finish();
		} else {
			showYesNoDialog(R.string.ok, R.string.score_disallow_null,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}

	private void prepareData() {
		mScore = mRatingBarScore.getRating();
		mComment = mEditTextContent.getText().toString();
		// An over-long comment only raises a toast; it is still submitted with the rating.
		if (!mIsEffect) {
			ToastManager.getInstance(getApplicationContext()).show(
					R.string.notice);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
