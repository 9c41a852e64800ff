/*
 * Hooks that the application sets so it can run in place of CommonViewProvider's own steps when
 * building a message row, or after them. Each boolean step that returns true stands in for the
 * provider's work for that step. onUpdateView runs after the provider has filled the row.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.view.View;

import com.garbenor.im.XMessage;

/**
 * Lets the application take part in each step of CommonViewProvider (IMGlobalSetting
 * .msgViewProviderDelegate); a step returning true replaces the provider's own work.
 */
public interface CommonViewProviderDelegate {

	boolean onSetViewHolder(CommonViewProvider.CommonViewHolder holder, View convertView, XMessage xm,
			View.OnClickListener listener);

	boolean onSetViewTag(CommonViewProvider.CommonViewHolder holder, XMessage xm);

	boolean onUpdateSendStatus(CommonViewProvider.CommonViewHolder holder, XMessage xm);

	/**
	 * Runs last, after the provider has filled the row.
	 */
	void onUpdateView(CommonViewProvider.CommonViewHolder holder, XMessage xm);

	boolean onSetContentViewBackground(CommonViewProvider.CommonViewHolder holder, XMessage xm);
}
