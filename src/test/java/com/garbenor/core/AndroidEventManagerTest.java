/*
 * Checks the event manager singleton three ways: synchronous runEvent, background pushEventEx
 * whose end callback comes on the main thread, and a runner's StringIdException becoming the
 * event's failure. A shared listener records each ended event and the thread it ended on.
 * waitForEnd polls for that record while driving the Robolectric main looper.
 */
package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event manager's rules, on the app's event codes. */
@RunWith(RobolectricTestRunner.class)
public class AndroidEventManagerTest {

	private final AndroidEventManager mManager = AndroidEventManager.getInstance();
	private final List<Event> mEnded = new ArrayList<Event>();
	private final List<Thread> mEndThreads = new ArrayList<Thread>();
	/**
	 * Volatile because the runner thread writes it and the test thread reads it.
	 */
	private volatile Thread mRunnerThread;

	private final EventManager.OnEventListener mListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			mEnded.add(event);
			mEndThreads.add(Thread.currentThread());
		}
	};

	private final EventManager.OnEventRunner mEchoRunner = new EventManager.OnEventRunner() {
		@Override
		public void onEventRun(Event event) throws Exception {
			mRunnerThread = Thread.currentThread();
			// Echoes the first parameter back with a prefix, so a test can see both that the
			// parameter reached the runner and that the return reached the caller.
			event.addReturnParam("echo:" + event.getParamAtIndex(0));
			event.setSuccess(true);
		}
	};

	private void waitForEnd() throws InterruptedException {
		// Gives up after 500 rounds of 10 ms, about five seconds. Idling the main looper each
		// round runs the end callbacks posted there, which only run when the test thread drives
		// the looper.
		for (int i = 0; i < 500 && mEnded.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void runEventRunsOnTheCallingThreadAndReturnsTheFinishedEvent() {
		mManager.registerEventRunner(XHEventCode.HTTP_GetHelpUrl, mEchoRunner);
		mManager.addEventListener(XHEventCode.HTTP_GetHelpUrl, mListener, false);

		Event event = mManager.runEvent(XHEventCode.HTTP_GetHelpUrl, "a");

		// The runner ran on the test thread, and the listener had already been called by the time
		// runEvent returned.
		assertSame(Thread.currentThread(), mRunnerThread);
		assertTrue(event.isSuccess());
		assertEquals("echo:a", event.getReturnParamAtIndex(0));
		assertEquals(1, mEnded.size());
		assertSame(event, mEnded.get(0));
		// Removed because the manager instance is shared with the other tests.
		mManager.removeEventListener(XHEventCode.HTTP_GetHelpUrl, mListener);
	}

	@Test
	public void pushEventRunsInTheBackgroundAndEndsOnTheMainThread() throws Exception {
		mManager.registerEventRunner(XHEventCode.HTTP_GetHelpUrl, mEchoRunner);

		Event pushed = mManager.pushEventEx(XHEventCode.HTTP_GetHelpUrl, mListener, "b");
		waitForEnd();

		// The runner ran off the main thread, yet the listener was called on the main thread.
		assertNotSame(Looper.getMainLooper().getThread(), mRunnerThread);
		assertEquals(1, mEnded.size());
		assertSame(pushed, mEnded.get(0));
		assertSame(Looper.getMainLooper().getThread(), mEndThreads.get(0));
		assertEquals("echo:b", pushed.getReturnParamAtIndex(0));
	}

	@Test
	public void aRunnersStringIdExceptionReachesTheListenerAsTheFailure() throws Exception {
		mManager.registerEventRunner(XHEventCode.HTTP_BuyGift, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				throw new StringIdException(R.string.toast_gold_not_enough);
			}
		});
		mManager.addEventListener(XHEventCode.HTTP_BuyGift, mListener, true);

		mManager.pushEvent(XHEventCode.HTTP_BuyGift, "uid");
		waitForEnd();

		assertEquals(1, mEnded.size());
		Event event = mEnded.get(0);
		assertFalse(event.isSuccess());
		// The runner's own exception is kept as the failure, with its string id intact.
		assertTrue(event.getFailException() instanceof StringIdException);
		assertEquals(R.string.toast_gold_not_enough, ((StringIdException) event.getFailException()).getStringId());
	}
}
