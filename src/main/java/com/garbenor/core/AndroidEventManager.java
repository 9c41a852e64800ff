/*
 * Runs work registered under integer event codes and reports its end to listeners. The work runs
 * either on the caller's thread or on a cached thread pool. A runner fills in the Event that it is
 * given. execute catches the runner's failures, and notifyEventRunEnd copies the listener list
 * under the lock and then calls the listeners on the main thread. Pushed events stay in
 * mPushedEvents from the push until their end is delivered, which is what isEventRunning checks.
 * Runners and listeners are guarded by this object's lock, and the pushed list is guarded by its
 * own lock.
 */
package com.garbenor.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app-wide event manager. runEvent runs the code's runner on the calling thread and returns the
 * finished Event; the push forms run it on a worker thread. Either way the listeners registered for
 * the code (and the one given to pushEventEx) get onEventRunEnd on the main thread. A runner that
 * throws ends its event unsuccessful, with the exception as the event's failure.
 */
public class AndroidEventManager extends EventManager {

	private static AndroidEventManager sInstance;

	/**
	 * The first call creates the single instance, and every later caller shares it with all its
	 * runners and listeners.
	 */
	public static synchronized AndroidEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new AndroidEventManager();
		}
		return sInstance;
	}

	private static class ListenerEntry {
		final OnEventListener mListener;
		/**
		 * When set, the entry is dropped after its first delivery.
		 */
		final boolean mOnce;

		ListenerEntry(OnEventListener listener, boolean once) {
			mListener = listener;
			mOnce = once;
		}
	}

	private final Map<Integer, OnEventRunner> mRunners = new HashMap<Integer, OnEventRunner>();
	private final Map<Integer, List<ListenerEntry>> mListeners = new HashMap<Integer, List<ListenerEntry>>();
	private final List<Event> mPushedEvents = new ArrayList<Event>();
	/**
	 * Each push may get its own thread, so pushed events can run at the same time and end in any
	 * order.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private AndroidEventManager() {
	}

	/** A later registration for the same code replaces the earlier runner. */
	public synchronized void registerEventRunner(int eventCode, OnEventRunner runner) {
		mRunners.put(eventCode, runner);
	}

	public Event runEvent(int eventCode, Object... params) {
		final Event event = new Event(eventCode, params);
		execute(event);
		// On the main thread, listeners hear the end before runEvent returns. On any other thread
		// the end is queued and the caller returns first.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notifyEventRunEnd(event, null);
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyEventRunEnd(event, null);
				}
			});
		}
		return event;
	}

	public Event pushEvent(int eventCode, Object... params) {
		return pushEventEx(eventCode, null, params);
	}

	/** The listener gets this one event's end, besides the listeners registered for the code. */
	public Event pushEventEx(int eventCode, final OnEventListener listener, Object... params) {
		final Event event = new Event(eventCode, params);
		synchronized (mPushedEvents) {
			// The event is recorded before the worker starts, so isEventRunning sees it at once.
			mPushedEvents.add(event);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				execute(event);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mPushedEvents) {
							// The event is removed only here on the main thread, so an event
							// counts as running until its listeners are called.
							mPushedEvents.remove(event);
						}
						notifyEventRunEnd(event, listener);
					}
				});
			}
		});
		return event;
	}

	public void pushEventDelayed(final int eventCode, long delayMillis, final Object... params) {
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The push itself happens when the delay ends, and only then does the event count
				// for isEventRunning.
				pushEvent(eventCode, params);
			}
		}, delayMillis);
	}

	/** Whether an event pushed with this code and equal parameters has not been delivered yet. */
	public boolean isEventRunning(int eventCode, Object... params) {
		// With varargs, calling with no parameters already gives an empty array. Null comes only
		// from an explicit null, and it is treated the same way.
		Object[] p = params == null ? new Object[0] : params;
		synchronized (mPushedEvents) {
			for (Event e : mPushedEvents) {
				// Arrays.equals compares the parameters element by element with equals.
				if (e.getEventCode() == eventCode && Arrays.equals(e.getParams(), p)) {
					return true;
				}
			}
		}
		return false;
	}

	/** With once set, the listener is removed after the first end it receives. */
	public synchronized void addEventListener(int eventCode, OnEventListener listener, boolean once) {
		List<ListenerEntry> entries = mListeners.get(eventCode);
		if (entries == null) {
			entries = new ArrayList<ListenerEntry>();
			mListeners.put(eventCode, entries);
		}
		// A listener already registered for the code, compared by identity, is ignored, and its
		// first once flag stays.
		for (ListenerEntry entry : entries) {
			if (entry.mListener == listener) {
				return;
			}
		}
		entries.add(new ListenerEntry(listener, once));
	}

	public synchronized void removeEventListener(int eventCode, OnEventListener listener) {
		List<ListenerEntry> entries = mListeners.get(eventCode);
		if (entries != null) {
			// Every entry holding this listener is removed, walking backwards so removals don't
			// skip entries.
			for (int index = entries.size() - 1; index >= 0; --index) {
				if (entries.get(index).mListener == listener) {
					entries.remove(index);
				}
			}
		}
	}

	private void execute(Event event) {
		OnEventRunner runner;
		// Only the lookup holds the lock, so a runner may register, push or add listeners without
		// waiting on itself.
		synchronized (this) {
			runner = mRunners.get(event.getEventCode());
		}
		if (runner != null) {
			try {
				runner.onEventRun(event);
			} catch (Exception e) {
				// StringIdException failures are not printed but are still recorded.
				if (!(e instanceof StringIdException)) {
					e.printStackTrace();
				}
				event.setSuccess(false);
				event.setFailException(e);
			}
		}
	}

	private void notifyEventRunEnd(Event event, OnEventListener listener) {
		// The one that pushed the event hears first: a tab group reads what its page just loaded.
		List<OnEventListener> listeners = new ArrayList<OnEventListener>();
		if (listener != null) {
			listeners.add(listener);
		}
		synchronized (this) {
			List<ListenerEntry> entries = mListeners.get(event.getEventCode());
			if (entries != null) {
				for (int index = 0; index < entries.size(); ) {
					ListenerEntry entry = entries.get(index);
					// A listener that is both the pusher's and registered for the code is called
					// once, in the pusher's place.
					if (entry.mListener != listener) {
						listeners.add(entry.mListener);
					}
					// A once entry is dropped even when it matched the pusher's listener and was
					// skipped.
					if (entry.mOnce) {
						entries.remove(index);
					} else {
						++index;
					}
				}
			}
		}
		// Listeners are called outside the lock from a copied list, so they may add or remove
		// listeners, or push events, while being notified.
		for (OnEventListener l : listeners) {
			l.onEventRunEnd(event);
		}
	}
}
