/*
 * Holds in one static field which SimpleBaseUIFactory subclass gets instantiated;
 * setBaseUIFactoryClass affects every factory created afterwards, and createBaseUIFactory builds
 * one by reflection.
 */
package com.garbenor.core;

import android.content.Context;

/**
 * Names the UI factory class that every BaseActivity builds its title bar and dialogs with.
 */
public class BaseUIProvider {

	private static Class<? extends SimpleBaseUIFactory> sFactoryClass = SimpleBaseUIFactory.class;

	public static void setBaseUIFactoryClass(Class<? extends SimpleBaseUIFactory> cls) {
		sFactoryClass = cls;
	}

	/** A new factory of the set class, made through its (Context) constructor. */
	static SimpleBaseUIFactory createBaseUIFactory(Context context) {
		try {
			// getConstructor finds only a public constructor taking exactly one Context, so a
			// subclass without one fails here at runtime.
			return sFactoryClass.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + sFactoryClass.getName(), e);
		}
	}
}
