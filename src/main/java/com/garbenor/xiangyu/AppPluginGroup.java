/*
 * Groups AppPlugin entries under a name passed to IDObject, keeping them in insertion order.
 */
package com.garbenor.xiangyu;

import com.garbenor.core.IDObject;

import java.util.LinkedList;
import java.util.List;

public class AppPluginGroup extends IDObject {

	private static final long serialVersionUID = 1L;

	private List<AppPlugin> mAppPlugins = new LinkedList<AppPlugin>();
	
	public AppPluginGroup(String name) {
		super(name);
	}

	public void addAppPlugin(AppPlugin ap){
		mAppPlugins.add(ap);
	}
	
	/**
	 * Returns the internal list itself, so changes callers make alter the group.
	 */
	public List<AppPlugin> getAppPlugins() {
		return mAppPlugins;
	}

	public boolean hasAppPlugin(AppPlugin ap){
		// Null gives false without searching; otherwise the list's equals-based contains decides.
		return ap == null ? false : mAppPlugins.contains(ap);
	}
}
