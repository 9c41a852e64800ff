/*
 * Declares the two callback interfaces of the event system; the class itself holds no state or
 * behaviour.
 */
package com.garbenor.core;

/**
 * The two roles around an event code: the runner that does the work (exactly one per code) and
 * the listeners told when a run has ended.
 */
public abstract class EventManager {

	public static interface OnEventRunner {
		void onEventRun(Event event) throws Exception;
	}

	public static interface OnEventListener {
		void onEventRunEnd(Event event);
	}
}
