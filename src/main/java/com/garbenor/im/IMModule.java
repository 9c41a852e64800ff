/*
 * Both lifecycle hooks do nothing by default, so a subclass overrides only those it needs.
 */
package com.garbenor.im;

/**
 * A part of the IM framework that the kernel creates and initialises. The application may
 * register a subclass under the base class's name (IMKernel.registerModule).
 */
public abstract class IMModule {

	protected void onInitial(IMKernel kernel) {
	}

	protected void onRelease() {
	}
}
