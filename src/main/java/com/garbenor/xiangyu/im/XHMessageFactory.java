/*
 * Supplies XHMessage instances to the IM layer, both for new messages built from an id and type
 * and for rows read back through a database cursor.
 */
package com.garbenor.xiangyu.im;

import android.database.Cursor;

import com.garbenor.im.XMessage;
import com.garbenor.im.XMessageFactory;

public class XHMessageFactory implements XMessageFactory{

	@Override
	public XMessage createXMessage(String id, int type) {
		return new XHMessage(id, type);
	}

	@Override
	public XMessage createXMessage(Cursor cursor) {
		return new XHMessage(cursor);
	}

}
