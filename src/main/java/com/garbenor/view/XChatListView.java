/*
 * Adds no behaviour of its own; it passes both constructors through to PulldownableListView, so it
 * can be built in code or from a layout.
 */
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat's message list: a pull-down list (pulling at the top runs, e.g. to load earlier
 * messages).
 */
public class XChatListView extends PulldownableListView{

	public XChatListView(Context context) {
		super(context);
	}

	public XChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
