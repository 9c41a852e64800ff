/*
 * Drives the app through AppHarness under Robolectric: a new user logs in, opens
 * MyFriendTabActivity, sees FriendActivity as the first tab, then clicks the R.string.attention
 * label and must see AttentionActivity.
 */
package com.garbenor.xiangyu;

import com.garbenor.xiangyu.activity.AttentionActivity;
import com.garbenor.xiangyu.activity.FriendActivity;
import com.garbenor.xiangyu.activity.MyFriendTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tab screen opened from MainActivity's menu shows its tabs apart; a tap on a label switches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class TabScreensTest {

	private final AppHarness mApp = new AppHarness();

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void tappingTheSecondTabShowsItsScreen() throws Exception {
		mApp.addUser("ann@test.example", "secret1", "Ann");
		mApp.logIn("ann@test.example", "secret1");
		mApp.pressBack();
		mApp.openPlugin(MyFriendTabActivity.class);
		MyFriendTabActivity tabs = mApp.waitForScreen(MyFriendTabActivity.class);
		// Waiting for the first tab before the click means the later wait for AttentionActivity
		// can only pass through a switch of tabs.
		mApp.waitForShown(FriendActivity.class);
		mApp.clickText(tabs, R.string.attention);
		mApp.waitForShown(AttentionActivity.class);
	}
}
