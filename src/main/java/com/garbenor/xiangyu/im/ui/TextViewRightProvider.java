/*
 * Accepts text messages sent by the current user and inherits everything else from
 * TextViewLeftProvider, passing the activity and the listener through.
 */
package com.garbenor.xiangyu.im.ui;

import android.app.Activity;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;

public class TextViewRightProvider extends TextViewLeftProvider {

	public TextViewRightProvider(Activity activity, IMMessageViewProvider.OnViewClickListener l) {
		super(activity, l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// The type is checked first, so any message that is not text returns false whatever its
		// sender.
		if(message.getType()==XMessage.TYPE_TEXT){
			XMessage textMessage = message;
			return textMessage.isFromSelf();
		}else{
			return false;
		}
	}
}
