/*
 * Screen for editing the signed-in user's profile. onCreate binds the row views and requests the
 * current profile; onEventRunEnd hands the result to updateUI, which fills the rows and keeps the
 * data for preselecting dialog choices. Each edit, whether from a picker dialog, the date picker
 * or the nickname screen, is written into mMapBaseValues under a server field name. A copy of that
 * map is sent as HTTP_ChangeHomePageBaseData from the title button or the back-press prompt, and
 * the screen closes only after that request succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.DateUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.model.Fengcai;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class EditPersonalInfoActivity extends XHBaseActivity implements PlatformActionListener{
	
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog. They share numeric values with
	 * the request codes below, which is harmless because dialog ids and activity request codes are
	 * matched in separate callbacks.
	 */
	private static final int DIALOG_HEIGHT = 1000;
	private static final int DIALOG_WEIGHT = 1001;
	private static final int DIALOG_BODY = 1002;
	private static final int DIALOG_BLOOD = 1003;
	private static final int DIALOG_MONEY = 1007;
	private static final int DIALOG_PROFESSION = 1008;
	private static final int DIALOG_MARRY = 1009;
	private static final int DIALOG_PURPOSE = 1010;
	private static final int DIALOG_HOBBY = 1011;

	private static final int RequestCode_ChooseRegion = 1000;
	private static final int RequestCode_EditNick = 1001;
	
	protected TextView mTextViewSex;
	protected TextView mTextViewAge;
	protected TextView mTextViewBirthday;
	protected TextView mTextViewHeigth;
	protected TextView mTextViewWeight;
	protected TextView mTextViewBody;
	protected TextView mTextViewBlood;
	protected TextView mTextViewMoney;
	protected TextView mTextViewProfession;
	protected TextView mTextViewMarry;
	protected TextView mTextViewPurpose;
	protected TextView mTextViewHobby;
	protected TextView mTextViewNick;
	protected TextView mTextViewSign;
	
	/**
	 * Last profile received from the server, or null until the first successful load. The dialogs
	 * read it only to choose their preselected entries.
	 */
	private Fengcai mPersonalInfo;
	
	/**
	 * Pending edits keyed by server field name (for example "fheight" or "fhobby"), with values as
	 * strings. An empty map means there is nothing to save; both the back handler and the title
	 * button rely on that.
	 */
	private HashMap<String, String> mMapBaseValues = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.save);
		
		mTextViewNick = (TextView) findViewById(R.id.tvNick);
		mTextViewSex = (TextView) findViewById(R.id.tvSex);
		mTextViewAge = (TextView) findViewById(R.id.tvAge);
		mTextViewBirthday = (TextView) findViewById(R.id.tvBirthday);
		mTextViewHeigth = (TextView) findViewById(R.id.tvHeight);
		mTextViewWeight = (TextView) findViewById(R.id.tvWeight);
		mTextViewBlood = (TextView) findViewById(R.id.tvBlood);
		mTextViewBody = (TextView) findViewById(R.id.tvBody);
		mTextViewMoney = (TextView) findViewById(R.id.tvMoney);
		mTextViewProfession = (TextView) findViewById(R.id.tvProfession);
		mTextViewMarry = (TextView) findViewById(R.id.tvMarriage);
		mTextViewPurpose = (TextView) findViewById(R.id.tvPurpose);
		mTextViewHobby= (TextView) findViewById(R.id.tvHobby);
		
		findViewById(R.id.viewNick).setOnClickListener(this);
		findViewById(R.id.viewAge).setOnClickListener(this);
		findViewById(R.id.viewBirthday).setOnClickListener(this);
		findViewById(R.id.viewHeight).setOnClickListener(this);
		findViewById(R.id.viewWeight).setOnClickListener(this);
		findViewById(R.id.viewBody).setOnClickListener(this);
		findViewById(R.id.viewBlood).setOnClickListener(this);
		findViewById(R.id.viewMoney).setOnClickListener(this);
		findViewById(R.id.viewProfession).setOnClickListener(this);
		findViewById(R.id.viewMarriage).setOnClickListener(this);
		findViewById(R.id.viewPurpose).setOnClickListener(this);
		findViewById(R.id.viewHobby).setOnClickListener(this);
		findViewById(R.id.btnPersonalPrivacy).setOnClickListener(this);
		
		// The nickname shows the local user straight away instead of waiting for the profile
		// request below to return.
		setName(mTextViewNick, IMKernel.getLocalUser(), null);
		pushEvent(XHEventCode.HTTP_GetHomePageFengcai);
		ShareUtils.addListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.personal_info;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		// On failure nothing happens for either event, so the screen stays open and any pending
		// edits are kept.
		if (code == XHEventCode.HTTP_GetHomePageFengcai) {
			if (event.isSuccess()) {
				Fengcai data = (Fengcai) event.getReturnParamAtIndex(0);				
				updateUI(data);
			}
		} else if (code == XHEventCode.HTTP_ChangeHomePageBaseData) {
			if (event.isSuccess()) {
				// Clearing before finish() keeps a later onBackPressed from seeing leftover edits
				// and prompting to save again.
				mMapBaseValues.clear();//清除修改值
				mToastManager.show(R.string.toast_save_success);
				finish();				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id==R.id.viewNick) {
			EditNickActivity.launchForResult(this, mTextViewNick.getText().toString(), RequestCode_EditNick);
		} else if (id==R.id.viewHeight) {
			showDialog(DIALOG_HEIGHT);
		}  else if (id==R.id.viewWeight) {
			showDialog(DIALOG_WEIGHT);
		} else if (id==R.id.viewBody) {
			showDialog(DIALOG_BODY);
		} else if (id==R.id.viewBlood) {
			showDialog(DIALOG_BLOOD);
		} else if (id==R.id.viewMoney) {
			showDialog(DIALOG_MONEY);
		} else if (id==R.id.viewProfession) {
			showDialog(DIALOG_PROFESSION);
		} else if (id==R.id.viewMarriage) {
			showDialog(DIALOG_MARRY);
		} else if (id==R.id.viewPurpose) {
			showDialog(DIALOG_PURPOSE);
		}  else if (id==R.id.viewHobby) {
			showDialog(DIALOG_HOBBY);
		} else if (id==R.id.btnPersonalPrivacy) {
			launchActivity(EditPrivacyInfoActivity.class, null);
		} else if (id==R.id.viewBirthday) {
			// Calendar.DATE is the day of the month, so the picker opens on today's date. The
			// fourth argument is computed from the current time by DateUtils.getTimePrevDay.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
					DateUtils.getTimePrevDay(new Date().getTime()));
		}
	}
	
	@Override
	protected void onDateChooseResult(Calendar calendar) {
		super.onDateChooseResult(calendar);
		// The chosen date is reduced from milliseconds to whole seconds. That seconds value is
		// both formatted for display and stored as "fbirthday".
		long t = calendar.getTimeInMillis()/1000;
		mTextViewBirthday.setText(DateFormatUtils.format(t, DateFormatUtils.dfSlashYMd));
		mMapBaseValues.put("fbirthday", String.valueOf(t));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reads the Intent extras. A cancelled child screen leaves the map
		// and the views unchanged.
		if (resultCode==RESULT_OK) {
			if (requestCode==RequestCode_ChooseRegion) {
				String region = data.getStringExtra("region");
				mMapBaseValues.put("city", region);
			} else if (requestCode==RequestCode_EditNick) {
				String value = data.getStringExtra("nick");
				mTextViewNick.setText(value);
				// The new nickname is shown immediately but reaches the server only through the
				// next save, under "fname".
				mMapBaseValues.put("fname", value);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// With no pending edits the back press behaves normally. Otherwise a yes/no dialog lets
		// the user choose to save or to discard the changes and leave.
		if (mMapBaseValues.size()>0) {
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which==DialogInterface.BUTTON_POSITIVE) {//保存
						// Saving does not finish here. The activity closes in onEventRunEnd only
						// once the change request succeeds, so a failed save leaves the user on
						// the screen with the edits kept.
						pushEvent(XHEventCode.HTTP_ChangeHomePageBaseData, new HashMap<String, String>(mMapBaseValues));
					} else {//不保存
						finish();
					}
				}
			};
			
			showYesNoDialog(R.string.edit_info_dialog_save, ocl);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if (mMapBaseValues.size()>0) {
			// A copy of the map is sent so that the request's parameters are unaffected when the
			// field map is cleared or edited further.
			pushEvent(XHEventCode.HTTP_ChangeHomePageBaseData, new HashMap<String, String>(mMapBaseValues));
		} else {
			mToastManager.show(R.string.toast_info_no_change);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id==DIALOG_HEIGHT) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// There are 131 entries covering 100cm to 230cm inclusive, so an entry's index is the
			// height minus 100.
			final String[] heights = new String[131];
			for (int i = 0; i < heights.length; i++) {
				heights[i] = (i+100)+"cm";
			}
			int selectItemIndex = -1;
			if (mPersonalInfo!=null) {
				try {
					// A stored height of "170" gives index 70, the "170cm" entry. A null or
					// non-numeric value throws, and -1 then leaves nothing preselected.
					selectItemIndex = Integer.parseInt(mPersonalInfo.getFheight())-100;
				} catch (Exception e) {
					selectItemIndex = -1;
				}
			}
			
			b.setSingleChoiceItems(heights, selectItemIndex, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mTextViewHeigth.setText(heights[which]);
					// The unit suffix is stripped, so choosing "175cm" stores "175".
					mMapBaseValues.put("fheight", heights[which].replace("cm", ""));
				}
			});
			b.setTitle(R.string.height);
			dialog = b.create();
		} else if (id==DIALOG_WEIGHT) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// There are 66 entries covering 35kg to 100kg inclusive; a stored "60" maps to index
			// 25.
			final String[] weights = new String[66];
			for (int i = 0; i < weights.length; i++) {
				weights[i] = (i+35)+"kg";
			}
			int selectItemIndex = -1;
			if (mPersonalInfo!=null) {
				try {
					selectItemIndex = Integer.parseInt(mPersonalInfo.getFweight())-35;
				} catch (Exception e) {
					selectItemIndex = -1;
				}
			}
			
			b.setSingleChoiceItems(weights, selectItemIndex, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mTextViewWeight.setText(weights[which]);
					mMapBaseValues.put("fweight", weights[which].replace("kg", ""));
				}
			});
			b.setTitle(R.string.weigth);
			dialog = b.create();
		} else if (id==DIALOG_BODY) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// Profile values for these single-choice fields are 1-based positions in the string
			// arrays. getSingleChoiceIndex turns them into 0-based indexes, and each listener
			// stores which+1 to convert back: picking the third entry stores "3".
			b.setSingleChoiceItems(R.array.bodys, mPersonalInfo==null?-1:getSingleChoiceIndex(mPersonalInfo.getFbody()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewBody, R.array.bodys, which);
					mMapBaseValues.put("fbody", String.valueOf(which+1));
				}
			});
			b.setTitle(R.string.homepage_body);
			dialog = b.create();
		} else if (id==DIALOG_BLOOD) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setSingleChoiceItems(R.array.blood, mPersonalInfo==null?-1:getSingleChoiceIndex(mPersonalInfo.getFblood()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewBlood, R.array.blood, which);
					mMapBaseValues.put("fblood", String.valueOf(which+1));
				}
			});
			b.setTitle(R.string.homepage_blood);
			dialog = b.create();
		} else if (id==DIALOG_MONEY) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setSingleChoiceItems(R.array.money, mPersonalInfo==null?-1:getSingleChoiceIndex(mPersonalInfo.getFmouthmoney()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewMoney, R.array.money, which);
					mMapBaseValues.put("fmouthmoney", String.valueOf(which+1));
				}
			});
			b.setTitle(R.string.homepage_money);
			dialog = b.create();
		} else if (id==DIALOG_PROFESSION) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setSingleChoiceItems(R.array.professions, mPersonalInfo==null?-1:getSingleChoiceIndex(mPersonalInfo.getFprofession()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewProfession, R.array.professions, which);
					mMapBaseValues.put("fprofession", String.valueOf(which+1));
				}
			});
			b.setTitle(R.string.profession);
			dialog = b.create();
		} else if (id==DIALOG_MARRY) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setSingleChoiceItems(R.array.marrys, mPersonalInfo==null?-1:getSingleChoiceIndex(mPersonalInfo.getFmarriage()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewMarry, R.array.marrys, which);
					mMapBaseValues.put("fmarriage", String.valueOf(which+1));
				}
			});
			b.setTitle(R.string.marriage);
			dialog = b.create();
		} else if (id==DIALOG_PURPOSE) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setSingleChoiceItems(R.array.purpose, mPersonalInfo==null?-1:getSingleChoiceIndex(mPersonalInfo.getFpurpose()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setTextByIndex(mTextViewPurpose, R.array.purpose, which);
					mMapBaseValues.put("fpurpose", String.valueOf(which+1));
				}
			});
			b.setTitle(R.string.homepage_purpose);
			dialog = b.create();
		} else if (id==DIALOG_HOBBY) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// The stored hobby string is a comma-separated list of 1-based positions. It becomes
			// 0-based indexes, and entries that failed to parse arrive as -1 and are skipped.
			final int[] selectItems = mPersonalInfo==null?null:getMultiChoiceIndex(mPersonalInfo.getFhobby());
			// Holds the checked indexes in the order they were checked, and is rebuilt into the
			// saved string on every toggle.
			final List<Integer> hobbys = new LinkedList<Integer>();
			boolean[] selects = null;
			if (selectItems!=null&&selectItems.length>0) {
				// The boolean array is sized to the full resource array, so every item gets a
				// checked state even though only the stored indexes are set.
				selects = new boolean[getResources().getStringArray(R.array.hobbys).length];
				for (int index:selectItems) {
					if (index>=0) {
						selects[index] = true;
						hobbys.add(index);
					}
				}
			}
			b.setMultiChoiceItems(R.array.hobbys, selects, new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (isChecked) {
						hobbys.add(which);
					} else {
						// The Integer cast makes this call List.remove(Object), which removes the
						// value, instead of remove(int), which would remove by position.
						hobbys.remove((Integer) which);
					}
					// The selection is rebuilt as 1-based, comma-joined positions. For example,
					// checking indexes 0 and 2 in that order produces "1,3" once the trailing
					// comma is dropped.
					final StringBuffer sb = new StringBuffer();
					for (Integer item : hobbys) {
						sb.append(item + 1).append(",");
					}
					if (sb.length() > 0) {
						mMapBaseValues.put("fhobby", sb.substring(0, sb.length() - 1));
						setTextByFlag(mTextViewHobby, R.array.hobbys, sb.substring(0, sb.length() - 1));
					} else {
						mTextViewHobby.setText(R.string.not_fill);
						mMapBaseValues.remove("fhobby");
					}
				}
			});
			b.setTitle(R.string.hobby);
			// No positive button is set. Changes are recorded on each toggle, so this button only
			// closes the dialog.
			b.setNegativeButton(R.string.ok, null);
			dialog = b.create();
		}
		return dialog==null?super.onCreateDialog(id):dialog;
	}
	
	/**
	 * Shows the entry at a 0-based index of the string array. An index outside the array leaves
	 * the view's current text unchanged.
	 */
	public void setTextByIndex(TextView tv,int arrayId,int flag) {
		String[] arr = getResources().getStringArray(arrayId);
		if (arr!=null&&(flag>=0&&flag<arr.length)) {
			tv.setText(arr[flag]);
		}
	}
	
	protected void updateUI(Fengcai data) {
		if (data!=null) {
			// Keeping the data here lets dialogs that have not been opened yet preselect the
			// server's values.
			mPersonalInfo = data;
			// Any sex value other than Sex.MALE is shown as female.
			mTextViewSex.setText(Sex.MALE.equals(data.getSex())?R.string.male:R.string.female);
			mTextViewAge.setText(data.getAge());
			long t = data.getBirthday();
			if (t==0) {
				mTextViewBirthday.setText(R.string.not_fill);
			} else {
				mTextViewBirthday.setText(DateFormatUtils.format(t, DateFormatUtils.dfSlashYMd));
			}
			// An empty height or "0" is shown as not filled, and any other value gets the "cm"
			// suffix; weight below follows the same rule with "kg".
			if (TextUtils.isEmpty(data.getFheight())||"0".equals(data.getFheight())) {
				mTextViewHeigth.setText(R.string.not_fill);
			} else {
				mTextViewHeigth.setText(data.getFheight()+"cm");
			}
			if (TextUtils.isEmpty(data.getFweight())||"0".equals(data.getFweight())) {
				mTextViewWeight.setText(R.string.not_fill);
			} else {
				mTextViewWeight.setText(data.getFweight()+"kg");
			}
			setTextByFlag(mTextViewProfession, R.array.professions, data.getFprofession());
			setTextByFlag(mTextViewMarry, R.array.marrys, data.getFmarriage());
			setTextByFlag(mTextViewHobby, R.array.hobbys, data.getFhobby());
			setTextByFlag(mTextViewBody, R.array.bodys, data.getFbody());
			setTextByFlag(mTextViewMoney, R.array.money, data.getFmouthmoney());
			setTextByFlag(mTextViewPurpose, R.array.purpose, data.getFpurpose());
			setTextByFlag(mTextViewBlood, R.array.blood, data.getFblood());
		}
	}
	
	/**
	 * XHUtils turns the stored flag string into display text for the given array. An empty result
	 * falls back to the not-filled label.
	 */
	public void setTextByFlag(TextView tv,int arrayId,String flagString) {
		String text = XHUtils.getPersonalInfoShowText(arrayId, flagString);
		if (TextUtils.isEmpty(text)) {
			tv.setText(R.string.not_fill);
		} else {
			tv.setText(text);
		}
	}
	/**
	 * Converts a 1-based flag to a 0-based index, so "4" becomes 3. When parsing fails, the
	 * default of 0 is returned, which preselects the first entry.
	 */
	protected int getSingleChoiceIndex(String flag) {
		int selectItemIndex = 0;
		try {
			selectItemIndex = Integer.parseInt(flag)-1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectItemIndex;
	}
	
	/**
	 * Splits on commas and converts each part to a 0-based index, with -1 for any part that fails
	 * to parse. For example, "2,5,x" yields {1, 4, -1}, and an empty string yields {-1}, since
	 * split returns one empty part.
	 */
	protected int[] getMultiChoiceIndex(String flag) {
		final String[] temp = flag.split(",");
		if (temp!=null&&temp.length>0) {
			final int[] selectIndex = new int[temp.length];
			for (int i = 0; i < temp.length; i++) {
				try {
					selectIndex[i] = Integer.parseInt(temp[i]);
					selectIndex[i] -= 1;
				} catch (Exception e) {
					selectIndex[i] = -1;
					e.printStackTrace();
				}
			}
			return selectIndex;
		}
		return null;
	}
	@Override
	public void onCancel(Platform platform, int action) {
	}
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
	}
}
