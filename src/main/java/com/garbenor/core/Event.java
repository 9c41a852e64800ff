/*
 * A mutable record carried through one run: created with its code and parameters, filled by the
 * runner with return values and a success flag, then read by listeners.
 */
package com.garbenor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One run of an event code: the parameters it was pushed with, the values its runner returned,
 * whether it succeeded and, when the runner threw, the exception.
 */
public class Event {

	private final int mEventCode;
	private final Object[] mParams;
	private final List<Object> mReturnParams = new ArrayList<Object>();
	private boolean mIsSuccess;
	private Exception mFailException;

	Event(int eventCode, Object[] params) {
		mEventCode = eventCode;
		// A null array becomes empty, so the index getters never meet a null array.
		mParams = params == null ? new Object[0] : params;
	}

	public int getEventCode() {
		return mEventCode;
	}

	public Object[] getParams() {
		return mParams;
	}

	/** Null past the last parameter. */
	public Object getParamAtIndex(int index) {
		return index >= 0 && index < mParams.length ? mParams[index] : null;
	}

	/**
	 * Adding and reading return values lock on this event, so they never interleave with each
	 * other.
	 */
	public synchronized void addReturnParam(Object obj) {
		mReturnParams.add(obj);
	}

	/** Null past the last return parameter; typed as the caller's variable. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getReturnParamAtIndex(int index) {
		return index >= 0 && index < mReturnParams.size() ? (T) mReturnParams.get(index) : null;
	}

	/** The first return parameter that is an instance of cls, or null. */
	public synchronized <T> T findReturnParam(Class<T> cls) {
		// Searches in the order the values were added, so the first match wins; with two Lists
		// returned, the first is found.
		for (Object obj : mReturnParams) {
			if (cls.isInstance(obj)) {
				return cls.cast(obj);
			}
		}
		return null;
	}

	public void setSuccess(boolean success) {
		mIsSuccess = success;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	void setFailException(Exception e) {
		mFailException = e;
	}

	public Exception getFailException() {
		return mFailException;
	}
}
