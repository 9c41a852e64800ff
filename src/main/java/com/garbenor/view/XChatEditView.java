/*
 * Builds the bar from R.layout.library_chatedit and sends every button's click to the single
 * onClick, which tells them apart by identity or by id. The expression set and the plugin panel
 * are kept in mPullUpViews; showPullUpview hides the other panel and the keyboard whenever one
 * opens. Plugin buttons are matched against mSendPluginIds, and their SendPlugin comes from the
 * global map by the same id. The RecordViewHelper is created once in init and destroyed when the
 * view leaves the window.
 */
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garbenor.core.RecordViewHelper;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat's edit bar: the switch button toggles between the text input (with the expression
 * button) and the press-to-talk button (recorded by a RecordViewHelper, whose recordings go to
 * the OnRecordListener); the more button opens the plugin panel. Below the bar are the pull-up
 * panels (expressions, plugins), one shown at a time. A plugin button (one of
 * IMGlobalSetting.mapEditViewBtnIdToSendPlugin, or added with addViewIdSendPlugin) is shown,
 * and its click gives the listener the button's SendPlugin. The expression panel holds a view of
 * each IMGlobalSetting.editViewExpProviders class (an ExpressionProvider), with their tab
 * buttons below.
 */
public class XChatEditView extends LinearLayout implements View.OnClickListener{

	/**
	 * onSendCheck is asked before every send; when it returns false the text or plugin is dropped
	 * and the input stays as it is.
	 */
	public static interface OnEditListener{
		/** Whether sending is allowed now. */
		public boolean onSendCheck();

		public void onSendText(String text);

		public void onSendPlugin(SendPlugin plugin);
	}

	/**
	 * Providers are created by reflection with newInstance, so each needs a public constructor
	 * with no arguments.
	 */
	public static interface ExpressionProvider{
		/** The button that shows this provider's expressions, or null for none. */
		public View createTabButton(Context context);

		/** The expressions' view; a picked expression goes into editText. */
		public View createExpressionView(Context context, EditText editText);
	}

	protected EditText 			mEditText;
	protected View 				mViewInput;
	protected View 				mBtnExpression;
	protected View 				mViewSwitch;
	protected View 				mBtnPressTalk;
	protected View 				mViewExpressionSet;
	protected View 				mViewPlugins;
	protected OnEditListener 	mOnEditListner;
	protected RecordViewHelper 	mRecordViewHelper;

	/**
	 * Every panel the show and hide methods manage; a panel not listed here is not hidden when
	 * another opens.
	 */
	private final List<View> 	mPullUpViews = new ArrayList<View>();
	/**
	 * The ids onClick treats as plugin buttons, including ids with no view in this layout.
	 */
	private final Set<Integer> 	mSendPluginIds = new HashSet<Integer>();

	public XChatEditView(Context context) {
		super(context);
		init();
	}

	public XChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.library_chatedit, this, true);
		mViewSwitch = findViewById(R.id.btnSwitch);
		mViewInput = findViewById(R.id.libraryChatEditInput);
		mEditText = (EditText) findViewById(R.id.libraryChatEditText);
		mBtnExpression = findViewById(R.id.btnExpression);
		mBtnPressTalk = findViewById(R.id.btnPressTalk);
		mViewExpressionSet = findViewById(R.id.libraryChatEditExpressionSet);
		mViewPlugins = findViewById(R.id.libraryChatEditPlugins);
		mPullUpViews.add(mViewExpressionSet);
		mPullUpViews.add(mViewPlugins);

		mViewSwitch.setOnClickListener(this);
		mBtnExpression.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		findViewById(R.id.libraryChatEditMore).setOnClickListener(this);

		// The hook is called during construction, so a subclass override runs before the
		// subclass's own fields are initialised.
		mRecordViewHelper = onCreateRecordViewHelper();
		mRecordViewHelper.onCreate(mBtnPressTalk);

		// Every globally mapped plugin id is registered here, so those buttons show and send
		// without further setup.
		for(Integer id : IMGlobalSetting.mapEditViewBtnIdToSendPlugin.keySet()){
			addViewIdSendPlugin(id);
		}
		initExpressions();
	}

	private void initExpressions(){
		final ViewGroup content = (ViewGroup) findViewById(R.id.libraryChatEditExpressionContent);
		ViewGroup tabs = (ViewGroup) findViewById(R.id.libraryChatEditExpressionTabs);
		for(Class<?> cls : IMGlobalSetting.editViewExpProviders){
			ExpressionProvider provider;
			try{
				// A provider class that cannot be instantiated stops the view from being built,
				// with a RuntimeException.
				provider = (ExpressionProvider) cls.newInstance();
			}catch(Exception e){
				throw new RuntimeException(e);
			}
			final View page = provider.createExpressionView(getContext(), mEditText);
			if(page == null){
				continue;
			}
			// Only the first page added starts visible, so the panel opens on the first provider;
			// a provider with a null page is skipped and adds no tab.
			page.setVisibility(content.getChildCount() == 0 ? View.VISIBLE : View.GONE);
			content.addView(page);
			View tab = provider.createTabButton(getContext());
			if(tab != null){
				tabs.addView(tab);
				tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for(int i = 0; i < content.getChildCount(); ++i){
							View child = content.getChildAt(i);
							// The tab compares each child with the captured page, so every tab
							// always shows the page made by its own provider.
							child.setVisibility(child == page ? View.VISIBLE : View.GONE);
						}
					}
				});
			}
		}
	}

	public void setOnEditListener(OnEditListener listener){
		mOnEditListner = listener;
	}

	/**
	 * Gets the voice recordings made with the press-to-talk button.
	 */
	public void setOnRecordListener(RecordViewHelper.OnRecordListener listener){
		mRecordViewHelper.setOnRecordListener(listener);
	}

	public EditText getEditText(){
		return mEditText;
	}

	/**
	 * Shows the button of id and makes its click send the button's SendPlugin.
	 */
	public void addViewIdSendPlugin(int id){
		View v = findViewById(id);
		if(v != null){
			v.setVisibility(View.VISIBLE);
			// Clicks go to this view's onClick, which matches the id against mSendPluginIds.
			v.setOnClickListener(this);
		}
		// The id is recorded even when no view in the layout has it.
		mSendPluginIds.add(id);
	}

	protected RecordViewHelper onCreateRecordViewHelper(){
		return new RecordViewHelper();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(v == mViewSwitch){
			onClickSwitchBtn(v);
		}else if(v == mBtnExpression){
			if(isPullUpViewVisible(mViewExpressionSet)){
				hidePullUpView(mViewExpressionSet, true);
			}else{
				showPullUpview(mViewExpressionSet);
			}
		}else if(id == R.id.libraryChatEditMore){
			if(isPullUpViewVisible(mViewPlugins)){
				hidePullUpView(mViewPlugins, true);
			}else{
				showPullUpview(mViewPlugins);
			}
		}else if(v == mEditText){
			// Tapping the text field closes any open panel, with the fade.
			hideAllPullUpView(true);
		}else if(mSendPluginIds.contains(id)){
			// The map is looked up with the boxed id; an id added only through addViewIdSendPlugin
			// and missing from the map gives null, and nothing is sent.
			SendPlugin plugin = IMGlobalSetting.mapEditViewBtnIdToSendPlugin.get(id);
			if(plugin != null && mOnEditListner != null && mOnEditListner.onSendCheck()){
				mOnEditListner.onSendPlugin(plugin);
			}
		}
	}

	/**
	 * Switches between the text input and the press-to-talk button.
	 */
	protected void onClickSwitchBtn(View v){
		if(mViewInput.getVisibility() == View.VISIBLE){
			mViewInput.setVisibility(View.GONE);
			mBtnPressTalk.setVisibility(View.VISIBLE);
			// The panels close at once, without the fade, as the bar switches to voice.
			hideAllPullUpView(false);
			hideInputMethod();
		}else{
			switchToTextInput();
		}
	}

	public void switchToTextInput(){
		mBtnPressTalk.setVisibility(View.GONE);
		mViewInput.setVisibility(View.VISIBLE);
		// Puts the cursor at the end of any text kept from before the switch.
		mEditText.setSelection(mEditText.getText().length());
		mEditText.requestFocus();
	}

	/**
	 * Gives the text to the listener (when sending is allowed) and clears the input.
	 */
	public void sendText(String text){
		if(mOnEditListner != null && mOnEditListner.onSendCheck()){
			mOnEditListner.onSendText(text);
			// The field is cleared only after the listener has taken the text; a refused check
			// keeps the text for another try.
			mEditText.getEditableText().clear();
		}
	}

	/**
	 * Shows view, one of the pull-up panels, and hides the others and the keyboard.
	 */
	public void showPullUpview(View view){
		for(View v : mPullUpViews){
			if(v != view && isPullUpViewVisible(v)){
				hidePullUpView(v, false);
			}
		}
		// The keyboard is hidden before the panel shows, so the two are not on screen together.
		hideInputMethod();
		view.setVisibility(View.VISIBLE);
	}

	public void hidePullUpView(View view, boolean bAnim){
		// The fade plays only when the panel was visible. The panel becomes GONE at once either
		// way, and its parent goes on drawing a child that leaves with a running animation until
		// the animation ends.
		if(bAnim && isPullUpViewVisible(view)){
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(200);
			view.startAnimation(anim);
		}
		view.setVisibility(View.GONE);
	}

	public void hideAllPullUpView(boolean bAnim){
		for(View v : mPullUpViews){
			if(isPullUpViewVisible(v)){
				hidePullUpView(v, bAnim);
			}
		}
	}

	public boolean isPullUpViewVisible(View view){
		return view.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The helper is released when the view leaves the window; it is not created again if the
		// view is attached later.
		mRecordViewHelper.onDestroy();
	}

	private void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// Hides the keyboard of the window that holds the text field; flag 0 sets no condition
			// on hiding it.
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
}
