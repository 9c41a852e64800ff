/*
 * A message type whose database-update hook is empty, so that hook writes nothing for it.
 */
package com.garbenor.xiangyu.im;

public class XHServerMessage extends XHMessage{
	
	public XHServerMessage(String id, int type) {
		super(id, type);
	}

	@Override
	protected void onUpdateDB() {
	
	}
	
}
