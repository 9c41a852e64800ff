/*
 * End-to-end Robolectric tests drive the settings, service and help screens through one
 * AppHarness. Each test logs in, usually through openSettings, then clicks views and waits on the
 * harness for screens, finished server events, toasts, dialogs or outgoing intents before it
 * asserts. Server state is checked by running the matching get event through AndroidEventManager
 * after a set event has finished, so assertions read what the server kept rather than what a
 * screen shows. Private helpers draw lock patterns from raw touch events, find list rows by their
 * text and fetch a page by its URL.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.FilePaths;
import com.garbenor.xiangyu.activity.AboutActivity;
import com.garbenor.xiangyu.activity.AppRecommendActivity;
import com.garbenor.xiangyu.activity.CommitQuestionActivity;
import com.garbenor.xiangyu.activity.CommonQuestionActivity;
import com.garbenor.xiangyu.activity.GlobalFocusActivity;
import com.garbenor.xiangyu.activity.GlobalFocusBidActivity;
import com.garbenor.xiangyu.activity.LockActivity;
import com.garbenor.xiangyu.activity.LoginActivity;
import com.garbenor.xiangyu.activity.MoreSetActivity;
import com.garbenor.xiangyu.activity.SetLockActivity;
import com.garbenor.xiangyu.activity.SetNoDisturbActivity;
import com.garbenor.xiangyu.activity.SetPositionActivity;
import com.garbenor.xiangyu.activity.SetPushActivity;
import com.garbenor.xiangyu.activity.SetSoundActivity;
import com.garbenor.xiangyu.activity.UserServiceActivity;
import com.garbenor.xiangyu.activity.WebViewActivity;
import com.garbenor.xiangyu.model.Fengcai;
import com.garbenor.xiehou.view.LockPatternView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings, service and help jobs, each from the app's start against the backend stand-in,
 * driven on the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class SettingsJobsTest {

	/**
	 * Account that openSettings creates and logs into; tests that switch back to this account
	 * reuse it with the same password.
	 */
	private static final String EMAIL = "ann@test.example";

	/**
	 * JUnit builds a new test instance for each test, so each test gets its own harness and no
	 * harness state carries over.
	 */
	private final AppHarness mApp = new AppHarness();

	@Before
	public void setUp() throws Exception {
		// Must run before any click or wait, since every test drives the app only through the
		// harness.
		mApp.setUp();
	}

	@After
	public void tearDown() {
		// Runs after every test, including failed ones, so the next test starts from a fresh
		// harness.
		mApp.tearDown();
	}

	@Test
	public void soundSettingsAreKeptAndTheNotifySwitchesOnTheServer() throws Exception {
		mApp.click(openSettings(), R.id.soundset);
		SetSoundActivity sound = mApp.waitForScreen(SetSoundActivity.class);
		mApp.waitForEnd(XHEventCode.HTTP_GetPushSet);
		// Unchecks friend chat, then shake; each click saves on its own.
		mApp.click(sound, R.id.checkFriendChat);
		mApp.click(sound, R.id.checkShake);
		// Waits for the save carrying the values 0 and 1, so the check below runs only after both
		// clicks have reached the server.
		mApp.waitForEnd(XHEventCode.HTTP_SetPushSet, 0, 1);
		// Runs the get event synchronously and reads its first returned value, which the unchecked
		// friend chat box has set to 0.
		assertEquals(0, (int) AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetPushSet).getReturnParamAtIndex(0));

		mApp.pressBack();
		// Leaving and reopening the sound screen reloads from the server, so the boxes below show
		// stored values, not leftover view state.
		mApp.click(mApp.waitForScreen(MoreSetActivity.class), R.id.soundset);
		sound = mApp.waitForScreen(SetSoundActivity.class);
		mApp.waitForEnd(XHEventCode.HTTP_GetPushSet);
		assertFalse(((CheckBox) sound.findViewById(R.id.checkFriendChat)).isChecked());
		assertFalse(((CheckBox) sound.findViewById(R.id.checkShake)).isChecked());
		// Friend action was never clicked, so it keeps its checked state across the reload.
		assertTrue(((CheckBox) sound.findViewById(R.id.checkFriendAction)).isChecked());
	}

	@Test
	public void pushSwitchesAreKeptOnTheServer() throws Exception {
		openSettings();
		// Starts the push screen directly with no extras; openSettings above supplies the
		// logged-in session.
		SetPushActivity push = mApp.launchInMain(SetPushActivity.class, null);
		mApp.waitForEnd(XHEventCode.HTTP_GetPushSet);
		mApp.click(push, R.id.checkShare);
		// Waits for the save whose three values are 1, 1, 0; the get event below must return the
		// same three in the same order.
		mApp.waitForEnd(XHEventCode.HTTP_SetPushSet, 1, 1, 0);
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetPushSet);
		assertArrayEquals(new Object[] { 1, 1, 0 }, new Object[] { e.getReturnParamAtIndex(0), e.getReturnParamAtIndex(1),
				e.getReturnParamAtIndex(2) });
	}

	@Test
	public void noDisturbHoursAndWhoMayDisturb() throws Exception {
		// Leaves no-disturb on with the hours 22 to 7 saved; chooseHours then replaces them.
		SetNoDisturbActivity set = turnNoDisturbOn();
		chooseHours(set, 9, 17);
		// Each hour follows the "everyday" string, so 9 and 17 read as "<everyday> 9:00 -
		// <everyday> 17:00".
		mApp.waitForText(set, R.id.time, set.getString(R.string.everyday) + " 9:00 - " + set.getString(R.string.everyday) + " 17:00");
		// The values are the on flag, begin hour, end hour and the who-may-disturb choice, which
		// stays 2 until tv1 is clicked.
		mApp.waitForEnd(XHEventCode.HTTP_SetNoDisturbSet, 1, 9, 17, 2);
		mApp.click(set, R.id.tv1);
		// Clicking tv1 changes only the fourth value, from 2 to 0; the hours stay 9 and 17.
		mApp.waitForEnd(XHEventCode.HTTP_SetNoDisturbSet, 1, 9, 17, 0);
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetNoDisturbSet);
		assertArrayEquals(new Object[] { 1, 9, 17, 0 }, new Object[] { e.getReturnParamAtIndex(0), e.getReturnParamAtIndex(1),
				e.getReturnParamAtIndex(2), e.getReturnParamAtIndex(3) });
		// the hour mask that the notifications read
		assertArrayEquals(new int[] { 9, 17 }, SetNoDisturbActivity.getNoDisturbTime());
	}

	@Test
	public void aNoDisturbPeriodEndingAnHourBeforeItBegins() throws Exception {
		SetNoDisturbActivity set = turnNoDisturbOn();
		// An end hour one below the begin hour crosses midnight.
		chooseHours(set, 8, 7);
		mApp.waitForEnd(XHEventCode.HTTP_SetNoDisturbSet, 1, 8, 7, 2);
		// The pair is kept as chosen, 8 then 7, not swapped into ascending order.
		assertArrayEquals(new int[] { 8, 7 }, SetNoDisturbActivity.getNoDisturbTime());
	}

	/** Opens the no-disturb settings and turns them on (22:00 to 7:00 at first). */
	private SetNoDisturbActivity turnNoDisturbOn() throws Exception {
		// openSettings logs in first, so every no-disturb test starts from the same account.
		mApp.click(openSettings(), R.id.nodisturb);
		SetNoDisturbActivity set = mApp.waitForScreen(SetNoDisturbActivity.class);
		mApp.waitForEnd(XHEventCode.HTTP_GetNoDisturbSet);
		mApp.click(set, R.id.check);
		// Waiting for the 1, 22, 7, 2 save ensures the first save has finished before callers
		// change the hours.
		mApp.waitForEnd(XHEventCode.HTTP_SetNoDisturbSet, 1, 22, 7, 2);
		return set;
	}

	/** Chooses the hours on the time wheels, as a user does. */
	private void chooseHours(SetNoDisturbActivity set, int begin, int end) throws Exception {
		// Tapping the time label opens the two hour wheels.
		mApp.click(set, R.id.time);
		((WheelView) set.findViewById(R.id.wv1)).setCurrentItem(begin);
		((WheelView) set.findViewById(R.id.wv2)).setCurrentItem(end);
		// Confirming starts the save that callers then wait for.
		mApp.click(set, R.id.ok);
	}

	@Test
	public void anotherUserDoesNotSeeTheHiddenPhoneModel() throws Exception {
		// The second account is created only so the test can switch to it later.
		mApp.addUser("bob@test.example", "secret1", "Bob");
		// Element 0 of the returned array is the user's id, used below to read that user's home
		// page.
		String ann = mApp.addUser(EMAIL, "secret1", "Ann")[0];
		mApp.logIn(EMAIL, "secret1");
		mApp.pressBack();
		mApp.openPlugin(MoreSetActivity.class);
		mApp.click(mApp.waitForScreen(MoreSetActivity.class), R.id.positionset);
		SetPositionActivity set = mApp.waitForScreen(SetPositionActivity.class);
		mApp.waitForEnd(XHEventCode.HTTP_GetPositionSet);
		// tv4 selects position option 3, saved as the first value of the set event.
		mApp.click(set, R.id.tv4);
		// Unchecking cbPhone starts a second save, matched below on its second value "0".
		mApp.click(set, R.id.cbPhone);
		mApp.waitForEnd(XHEventCode.HTTP_SetPositionSet, 3);
		mApp.waitForEnd(XHEventCode.HTTP_SetPositionSet, null, "0");
		assertEquals(3, (int) AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetPositionSet).getReturnParamAtIndex(0));
		// Later events now run under the other account's session.
		mApp.switchUser("bob@test.example", "secret1");

		// Ann's home page as Bob's app reads it
		Fengcai fc = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetHomePageFengcai, ann).getReturnParamAtIndex(0);
		// A hidden phone means both the show flag is false and the number is null.
		assertFalse(fc.isFshowphone());
		assertNull(fc.getFphone());
	}

	@Test
	public void nobodyChosenOnOneDeviceIsMarkedOnAnother() throws Exception {
		mApp.click(openSettings(), R.id.positionset);
		SetPositionActivity set = mApp.waitForScreen(SetPositionActivity.class);
		mApp.waitForEnd(XHEventCode.HTTP_GetPositionSet);
		mApp.click(set, R.id.tv4);
		// The first value 3 is what the server stores for the tv4 option.
		mApp.waitForEnd(XHEventCode.HTTP_SetPositionSet, 3);
		// the other device has not stored the choice
		set.getSharedPreferences(XHSharedPreferenceDefine.getUserSharedPreferenceName(), 0).edit()
				.remove(XHSharedPreferenceDefine.KEY_SET_POSITION).commit();
		// Logs back into the same account, so the screen must take the choice from the server
		// rather than from the removed preference.
		mApp.switchUser(EMAIL, "secret1");
		mApp.pressBack();
		mApp.openPlugin(MoreSetActivity.class);
		mApp.click(mApp.waitForScreen(MoreSetActivity.class), R.id.positionset);
		final SetPositionActivity again = mApp.waitForScreen(SetPositionActivity.class);
		// Index 2 of getCompoundDrawables is the right-hand drawable, which marks the chosen
		// option; polling waits until the server's answer has set it.
		mApp.waitUntil("Nobody marked", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) again.findViewById(R.id.tv4)).getCompoundDrawables()[2] != null;
			}
		});
		// Only one option carries the mark, so tv2's right-hand drawable stays null.
		assertNull(((TextView) again.findViewById(R.id.tv2)).getCompoundDrawables()[2]);
	}

	@Test
	public void aLockPatternDrawnTwiceLocksTheNextStart() throws Exception {
		openSettings();
		SetLockActivity set = mApp.launchInMain(SetLockActivity.class, null);
		mApp.click(set, R.id.check);
		LockActivity lock = mApp.waitForScreen(LockActivity.class);
		// Dots 0, 1, 2, 5: the top row, then down to the middle of the right column.
		draw(lock, 0, 1, 2, 5);
		mApp.waitForText(lock, R.id.text, lock.getString(R.string.please_draw_lock_again));
		// A different second pattern is rejected, and the next two draws start the setup again.
		draw(lock, 0, 3, 6, 7);
		assertEquals(lock.getString(R.string.two_lock_not_match), mApp.waitForToast());
		draw(lock, 0, 1, 2, 5);
		draw(lock, 0, 1, 2, 5);
		assertEquals(lock.getString(R.string.set_lock_success), mApp.waitForToast());
		mApp.waitForScreen(SetLockActivity.class);
		assertTrue(((CheckBox) set.findViewById(R.id.check)).isChecked());
		// Closing and relaunching shows that the lock is kept past the app's end.
		mApp.closeApp();

		mApp.launch();
		lock = mApp.waitForScreen(LockActivity.class);
		// Three dots do not match the saved four, so unlocking fails.
		draw(lock, 0, 1, 2);
		assertEquals(lock.getString(R.string.unlock_failed), mApp.waitForToast());
		// Going back to login asks for the password again; after login the lock screen returns
		// before main.
		mApp.click(lock, R.id.back_to_login);
		LoginActivity login = mApp.waitForScreen(LoginActivity.class);
		mApp.type(login, R.id.etPwd, "secret1");
		mApp.click(login, R.id.btnOK);
		lock = mApp.waitForScreen(LockActivity.class);
		draw(lock, 0, 1, 2, 5);
		mApp.waitForMain();
	}

	@Test
	public void clearTheCache() throws Exception {
		MoreSetActivity more = openSettings();
		// Cache path the app derives from this URL; the parent directory may not exist yet.
		File cached = new File(FilePaths.getUrlFileCachePath("http://admin.example/art/a.png"));
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		mApp.click(more, R.id.cacheclear);
		// Confirms the dialog; the file is then polled for, because clearing is checked only once
		// it has happened.
		mApp.answerDialog(true);
		mApp.waitUntil("the cache cleared", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return !cached.exists();
			}
		});
	}

	@Test
	public void resetAllSettings() throws Exception {
		mApp.click(openSettings(), R.id.soundset);
		SetSoundActivity sound = mApp.waitForScreen(SetSoundActivity.class);
		mApp.waitForEnd(XHEventCode.HTTP_GetPushSet);
		mApp.click(sound, R.id.checkFriendChat);
		mApp.click(sound, R.id.checkShake);
		mApp.waitForEnd(XHEventCode.HTTP_SetPushSet, 0, 1);
		mApp.pressBack();
		MoreSetActivity more = mApp.waitForScreen(MoreSetActivity.class);
		// Restoring defaults undoes the two unchecked boxes, which the reopened sound screen
		// shows.
		mApp.click(more, R.id.btnresumeset);
		mApp.answerDialog(true);
		assertEquals(more.getString(R.string.set_success), mApp.waitForToast());

		mApp.click(more, R.id.soundset);
		sound = mApp.waitForScreen(SetSoundActivity.class);
		mApp.waitForEnd(XHEventCode.HTTP_GetPushSet);
		assertTrue(((CheckBox) sound.findViewById(R.id.checkFriendChat)).isChecked());
		assertTrue(((CheckBox) sound.findViewById(R.id.checkShake)).isChecked());
	}

	@Test
	public void aNewerVersionIsOfferedForDownload() throws Exception {
		mApp.click(openSettings(), R.id.tvUpdate);
		// The dialog appears only after the version check answers, so the test polls for it.
		mApp.waitUntil("the update dialog", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version 1.1", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button sends an ACTION_VIEW intent out of the app; read follows its URL to
		// check the page content.
		Intent browser = mApp.waitForIntentOut();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(read(browser.getDataString()).contains("Download version 1.1"));
	}

	@Test
	public void theFaqPage() throws Exception {
		mApp.clickText(openSettings(), R.string.service);
		UserServiceActivity service = mApp.waitForScreen(UserServiceActivity.class);
		mApp.click(service, R.id.common_question);
		CommonQuestionActivity faq = mApp.waitForScreen(CommonQuestionActivity.class);
		// Robolectric's WebView shadow records the last URL loaded; read then fetches that page
		// directly.
		String url = shadowOf((WebView) faq.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(read(url).contains("How do I meet people near me?"));
	}

	@Test
	public void feedbackNeedsItsTextAndType() throws Exception {
		mApp.clickText(openSettings(), R.string.service);
		mApp.click(mApp.waitForScreen(UserServiceActivity.class), R.id.submit_question);
		CommitQuestionActivity commit = mApp.waitForScreen(CommitQuestionActivity.class);
		// The checks run in order: text first, then question type, each reported by its own toast.
		mApp.clickText(commit, R.string.submit);
		assertEquals(commit.getString(R.string.please_input_question), mApp.waitForToast());
		mApp.type(commit, R.id.et, "The map does not load");
		mApp.clickText(commit, R.string.submit);
		assertEquals(commit.getString(R.string.please_select_question), mApp.waitForToast());
		mApp.click(commit, R.id.radioButton2);
		mApp.clickText(commit, R.string.submit);
		assertEquals(commit.getString(R.string.submit_success), mApp.waitForToast());
		// A successful submit returns to the service screen.
		mApp.waitForScreen(UserServiceActivity.class);
	}

	@Test
	public void recommendedAppsOpenTheirPage() throws Exception {
		mApp.clickText(openSettings(), R.string.service);
		mApp.click(mApp.waitForScreen(UserServiceActivity.class), R.id.app_recommend);
		final AppRecommendActivity apps = mApp.waitForScreen(AppRecommendActivity.class);
		final ListView lv = (ListView) apps.findViewById(R.id.lv);
		mApp.waitUntil("the apps listed", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Adapter count alone does not mean rows are laid out; rowReading searches child
				// views, so at least three children must exist.
				return lv.getAdapter() != null && lv.getAdapter().getCount() >= 3 && lv.getChildCount() >= 3;
			}
		});
		View deals = rowReading(lv, "Daily Deals");
		deals.findViewById(R.id.ivDown).performClick();
		Intent browser = mApp.waitForIntentOut();
		assertTrue(read(browser.getDataString()).contains("The best offers near you"));
		// scrolled to the end, the next page comes once, after the first ten
		lv.smoothScrollToPosition(lv.getCount() - 1);
		mApp.waitForRow(lv, "Cinema Seats");
		assertEquals(12, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
	}

	@Test
	public void aboutShowsTheVersionAndDialsSupport() throws Exception {
		mApp.click(openSettings(), R.id.tvAbout);
		AboutActivity about = mApp.waitForScreen(AboutActivity.class);
		// Version text is the app name, a space, then the version name.
		assertEquals(about.getString(R.string.app_name) + " 1.0", ((TextView) about.findViewById(R.id.tvVer)).getText().toString());
		mApp.click(about, R.id.tv3);
		Intent dial = mApp.waitForIntentOut();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only opens the dialer with the number; it does not place the call.
		assertEquals("tel:" + AboutActivity.SUPPORT_PHONE, dial.getDataString());
	}

	@Test
	public void aHelpButtonOpensItsHelpPage() throws Exception {
		mApp.addUser(EMAIL, "secret1", "Ann");
		mApp.logIn(EMAIL, "secret1");
		mApp.pressBack();
		mApp.openPlugin(GlobalFocusActivity.class);
		mApp.clickText(mApp.waitForScreen(GlobalFocusActivity.class), R.string.global_focus_show_me);
		// The explanation link on the bid screen opens the help page in WebViewActivity.
		mApp.clickText(mApp.waitForScreen(GlobalFocusBidActivity.class), R.string.explanation);
		WebViewActivity web = mApp.waitForScreen(WebViewActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(read(url).contains("Bid coins to put yourself at the top"));
	}

	/** Draws the pattern through the dots (row * 3 + column) in one stroke, as a finger does. */
	private void draw(LockActivity lock, int... dots) {
		LockPatternView v = (LockPatternView) lock.findViewById(R.id.lock);
		// The pattern view is a 3 by 3 grid, so each cell spans one third of the width.
		float cell = v.getWidth() / 3f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Dot d sits at column d % 3 and row d / 3, aimed at the cell centre: dot 5 gives x =
			// 2.5 × cell and y = 1.5 × cell.
			v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, cell * (dots[i] % 3 + 0.5f),
					cell * (dots[i] / 3 + 0.5f), 0));
		}
		int last = dots[dots.length - 1];
		// Lifting at the last dot's position ends the stroke, 50 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + dots.length * 50, MotionEvent.ACTION_UP, cell * (last % 3 + 0.5f),
				cell * (last / 3 + 0.5f), 0));
		// Runs pending work so the activity handles the finished pattern before the caller
		// asserts.
		mApp.pump();
	}

	/** The list's row whose name reads the text. */
	private static View rowReading(ListView lv, String text) {
		// Only attached child rows are searched, so rows scrolled out of view are not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.tvName);
			if (name != null && text.equals(name.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		// The AssertionError fails the test and names the missing text.
		throw new AssertionError("no row reads " + text);
	}

	/** The page at the address, as a browser or a WebView loads it. */
	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// Reads the whole response and decodes it as UTF-8.
		String page = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return page;
	}

	/** Logs in, opens the menu and its settings plugin. */
	private MoreSetActivity openSettings() throws Exception {
		// Each call adds the same account, so a test calls this once and reuses EMAIL for any
		// later switch.
		mApp.addUser(EMAIL, "secret1", "Ann");
		mApp.logIn(EMAIL, "secret1");
		// Leaves the screen shown after login, so the settings plugin is opened from the menu.
		mApp.pressBack();
		mApp.openPlugin(MoreSetActivity.class);
		return mApp.waitForScreen(MoreSetActivity.class);
	}
}
