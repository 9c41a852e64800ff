/*
 * Receives clicks on views inside an adapter's rows, with the clicked view's tag as the item.
 */
package com.garbenor.im.ui.simpleimpl;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Told when a view inside an adapter's row is clicked; item is the clicked view's tag.
 */
public interface OnChildViewClickListener {

	void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v);
}
