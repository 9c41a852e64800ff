/*
 * Runs the whole app inside Robolectric as the system and a user would, for end-to-end tests
 * against Backend. It keeps its own back stack of activity controllers, with two side tables: the
 * entries it paused when it covered them, and the screens waiting for a result. pump() turns what
 * Robolectric recorded into lifecycle steps: it drains the main looper, creates or stops the IM
 * service, starts the activities the app started and destroys the finished ones, repeating until a
 * pass changes nothing. Every user action ends in pump(), and every wait helper polls through
 * waitUntil, which pumps on each try. setUp must come before any step, because it resets
 * process-wide state and starts Backend, and tearDown must come after.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.baidu.android.pushservice.PushManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.standin.Backend;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.activity.GuideActivity;
import com.garbenor.xiangyu.activity.LoginActivity;
import com.garbenor.xiangyu.activity.LoginAndRegisterActivity;
import com.garbenor.xiangyu.activity.MainActivity;
import com.garbenor.xiangyu.activity.MoreSetActivity;
import com.garbenor.xiangyu.activity.StartActivity;
import com.garbenor.xiangyu.im.XHIMSystem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * Runs the app as the system would, against the backend stand-in: starts each activity the app
 * starts (covering the one below), destroys the ones that finish, creates the IM service the app
 * starts; and drives the screens as a user does. Its shadows are named in robolectric.properties.
 */
public class AppHarness {

	/**
	 * For activities embedded in MainActivity (LocalActivityManager): getParent() is the real
	 * parent and finish() goes to the parent's finishFromChild, as on a device.
	 */
	@Implements(Activity.class)
	public static class EmbeddedActivityShadow extends ShadowActivity {
		/**
		 * The activity this shadow belongs to; getParent reads its private mParent field directly
		 * instead of going through ShadowActivity's own parent handling.
		 */
		@RealObject
		Activity mReal;

		/**
		 * Reflector view of Activity's private mParent field, which LocalActivityManager sets when
		 * it embeds an activity.
		 */
		@ForType(Activity.class)
		interface ParentAccessor {
			@Accessor("mParent")
			Activity getParent();
		}

		/**
		 * Null for a top-level activity, so finish() below falls back to the plain shadow
		 * behaviour for it.
		 */
		@Implementation
		protected Activity getParent() {
			return reflector(ParentAccessor.class, mReal).getParent();
		}

		@Implementation
		protected void finish() {
			// An embedded screen's finish is decided by its group, while a top-level one is only
			// marked finishing, and pump() later sees isFinishing() and destroys it.
			Activity parent = getParent();
			if (parent != null) {
				parent.finishFromChild(mReal);
			} else {
				super.finish();
			}
		}
	}

	/** The same for activity groups (Robolectric's own shadows of these would take its place). */
	@Implements(ActivityGroup.class)
	public static class EmbeddedGroupShadow extends EmbeddedActivityShadow {
	}

	/**
	 * The same parent and finish handling for TabActivity.
	 */
	@Implements(TabActivity.class)
	public static class EmbeddedTabShadow extends EmbeddedActivityShadow {
	}

	/** The real TabHost: its tabs in the TabWidget, the chosen tab's activity in its content. */
	@Implements(TabHost.class)
	public static class RealTabHostShadow extends ShadowViewGroup {
	}

	/**
	 * Declares no methods, so TabSpec keeps its framework behaviour, as RealTabHostShadow does for
	 * TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}

	/** The device's geocoder: every point lies at the address that setAddress gave (none before). */
	@Implements(Geocoder.class)
	public static class DeviceGeocoderShadow {
		/**
		 * Static, so it is shared by every geocoder instance; it holds province, city, district
		 * and street in that order. Null means no address, and setUp resets it.
		 */
		static String[] sAddress;

		/**
		 * max is not read; the list has at most one address, placed at the very point asked about.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// No address set gives an empty list rather than null, so the app sees "no result".
			List<Address> addresses = new ArrayList<Address>();
			if (sAddress != null) {
				Address address = new Address(Locale.getDefault());
				address.setLatitude(lat);
				address.setLongitude(lng);
				// The country is fixed; only the four parts from setAddress vary.
				address.setCountryName("中国");
				address.setAdminArea(sAddress[0]);
				address.setLocality(sAddress[1]);
				address.setSubLocality(sAddress[2]);
				address.setFeatureName(sAddress[3]);
				addresses.add(address);
			}
			return addresses;
		}
	}

	/**
	 * The back stack: index 0 is the bottom and the last entry is the top activity. Entries are
	 * added only by start() and removed by pump() or closeApp().
	 */
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Controllers that start() paused when it covered them; destroy() and pump() consult it so
	 * that nothing is paused twice and only these are resumed.
	 */
	private final Set<ActivityController<? extends Activity>> mPaused = new HashSet<ActivityController<? extends Activity>>();
	/** The screens that started an activity for a result, by that activity. */
	private final Map<ActivityController<? extends Activity>, Activity> mRequesters = new HashMap<ActivityController<? extends Activity>, Activity>();
	/**
	 * The single XHIMSystem controller, created on the first start of the service seen in pump()
	 * and destroyed when the app stops it or in closeApp().
	 */
	private ServiceController<XHIMSystem> mIMService;
	/**
	 * The toast count already consumed by waitForToast, so a toast shown before the last read is
	 * never returned twice.
	 */
	private int mToastsSeen;
	/** The intents that the app sent to other apps (a browser, the dialer...), not yet read. */
	private final List<Intent> mIntentsOut = new ArrayList<Intent>();
	/**
	 * Reflects the most recent IM_Login result, so a later failed login turns it back to false.
	 */
	private boolean mIMLoggedIn;
	private final EventManager.OnEventListener mIMLoginListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			// Runs on every IM_Login end once setUp has registered the listener; waitForIMLogin
			// and waitForMain poll the flag it sets.
			mIMLoggedIn = event.isSuccess();
		}
	};

	/** Starts the stand-in (empty). */
	public void setUp() throws Exception {
		// LocalActivityManager.startActivity fails on SDK 35 while this flag is on.
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		// FEATURE_FLAGS is a private static field, so reflection swaps the whole flags object for
		// a fake.
		field.setAccessible(true);
		// The fake wraps the current flags, so every flag but the one set next keeps its value.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		field.set(null, flags);
		// The geocoder's static address would otherwise carry over from an earlier test.
		DeviceGeocoderShadow.sAddress = null;
		// The device's native graphics are set up before an app runs (the zygote preloads them).
		// Robolectric's native runtime sets up its table of JNI classes lazily, on the first use,
		// and not safely when two threads come to it first at once (the image loader's threads):
		// the JVM then aborts, "Class not found: java/nio/ShortBuffer". It is set up here, on the
		// main thread, as the device has it.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		// A new process: no event of an earlier test's app is pending (their ends were dropped with
		// the main looper's queue).
		Field pushed = AndroidEventManager.class.getDeclaredField("mPushedEvents");
		// The event manager is a process-wide singleton that outlives a test, so its private list
		// is emptied by reflection.
		pushed.setAccessible(true);
		((List<?>) pushed.get(AndroidEventManager.getInstance())).clear();
		// Must run before the app makes any request; tearDown stops it again.
		Backend.start();
		// Registered before any launch, so the app's first IM login is already seen.
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_Login, mIMLoginListener, false);
	}

	/** Closes what is open, logs IM out and stops the stand-in (its data is gone). */
	public void tearDown() {
		// The finally block stops Backend even if closing the app throws, so the ports are always
		// freed.
		try {
			closeApp();
			// the app leaves the device: no push reaches it any more
			PushManager.stopWork(RuntimeEnvironment.getApplication());
			// Keeps the singleton event manager from calling this harness after the test has
			// ended.
			AndroidEventManager.getInstance().removeEventListener(EventCode.IM_Login, mIMLoginListener);
		} finally {
			// the next test's stand-in takes the ports, whatever this test left
			Backend.stop();
		}
	}

	/** Destroys every open screen and the IM service, as when the system kills the app. */
	public void closeApp() {
		// Top first, as the system tears the stack down; destroy() skips controllers that are
		// already destroyed.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			destroy(mStack.get(i));
		}
		mStack.clear();
		// With every screen gone, no pending result is delivered.
		mRequesters.clear();
		// The app's own IM stop comes first, then the service controller is destroyed, and
		// idleMain runs whatever both posted.
		XHApplication.imStop();
		if (mIMService != null) {
			mIMService.destroy();
			mIMService = null;
		}
		// The next login has to set the flag again before waitForIMLogin passes.
		mIMLoggedIn = false;
		idleMain();
	}

	/** Launches StartActivity and waits out its splash; returns the screen it opens. */
	public Activity launch() throws Exception {
		showSplash();
		return endSplash();
	}

	/** Launches StartActivity, the splash. */
	public void showSplash() {
		start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
	}

	/** Lets the splash's second pass; returns the screen it opens. */
	public Activity endSplash() {
		// Moves the main looper's clock on by one second so the splash's delayed post runs; pump()
		// then creates the activity that post started.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		pump();
		return current();
	}

	/** First launch: the splash, then the guide's pages up to the last, which is tapped. */
	public LoginAndRegisterActivity launchPastGuide() throws Exception {
		// Needs a first launch: if the "guide" preference is false (as logIn sets it) the splash
		// opens another screen and this cast throws.
		passGuide((GuideActivity) launch());
		return waitForScreen(LoginAndRegisterActivity.class);
	}

	/** Swipes through the guide's pages and taps the last. */
	public void passGuide(GuideActivity guide) {
		ViewPager vp = (ViewPager) guide.findViewById(R.id.vp);
		// Starts at page 1 because page 0 shows on open, and each move is pumped so that page's
		// view is made. With 4 pages it moves to 1, 2 and 3, then taps the view tagged 3.
		for (int page = 1; page < vp.getAdapter().getCount(); page++) {
			vp.setCurrentItem(page);
			pump();
		}
		// The page views carry their index as tag, compared with equals against the boxed Integer.
		vp.findViewWithTag(vp.getAdapter().getCount() - 1).performClick();
		pump();
	}

	/** How many activities are open (not counting the screens inside MainActivity). */
	public int openActivities() {
		// Screens embedded through LocalActivityManager are not in the stack and so are not
		// counted.
		return mStack.size();
	}

	/** The top screen: the activity on top, or the screen shown inside MainActivity. */
	public Activity current() {
		Activity top = top();
		if (top instanceof ActivityGroup) {
			// Looks only one level down; shown() follows nested groups further.
			Activity screen = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			if (screen != null) {
				return screen;
			}
		}
		return top;
	}

	/** The screen shown, a tab or page group's chosen screen (its activity) if it is one. */
	public Activity shown() {
		Activity a = current();
		// Descends through nested groups; for example MainActivity, then a tab group inside it,
		// then that group's chosen screen.
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	/** The top activity (MainActivity itself while it shows a screen). */
	public Activity top() {
		// Throws on an empty stack, which is why waitUntil's failure message checks isEmpty first.
		return mStack.get(mStack.size() - 1).get();
	}

	/** Waits until the shown tab or page of the top screen is a cls and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitForShown(final Class<T> cls) throws Exception {
		waitUntil("shown " + cls.getSimpleName(), new Condition() {
			@Override
			public boolean holds() {
				return cls.isInstance(shown());
			}
		});
		// Nothing runs between the last check and this read, so it returns the instance the
		// condition matched.
		return (T) shown();
	}

	/** Waits until the top screen is a cls and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitForScreen(final Class<T> cls) throws Exception {
		waitUntil("screen " + cls.getSimpleName(), new Condition() {
			@Override
			public boolean holds() {
				return cls.isInstance(current());
			}
		});
		return (T) current();
	}

	/** Waits for a toast shown after the last one read here; returns its text. */
	public String waitForToast() throws Exception {
		waitUntil("a toast", new Condition() {
			@Override
			public boolean holds() {
				// Counts toasts instead of comparing text, so two toasts with the same text count
				// as two.
				return ShadowToast.shownToastCount() > mToastsSeen;
			}
		});
		// Records the count at the time of this read, so a burst of toasts is consumed as one and
		// only the latest text is returned.
		mToastsSeen = ShadowToast.shownToastCount();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the IM service has logged in to the relay. */
	public void waitForIMLogin() throws Exception {
		waitUntil("IM login", new Condition() {
			@Override
			public boolean holds() {
				return mIMLoggedIn;
			}
		});
	}

	/** Waits until the view is shown. */
	public void waitForView(final Activity a, final int viewId) throws Exception {
		waitUntil(a.getResources().getResourceEntryName(viewId) + " shown", new Condition() {
			@Override
			public boolean holds() {
				// The view must exist in the activity; a missing id throws inside the wait instead
				// of timing out.
				return a.findViewById(viewId).isShown();
			}
		});
	}

	/** Waits until the text view reads the text. */
	public void waitForText(final Activity a, final int viewId, final String text) throws Exception {
		waitUntil(a.getResources().getResourceEntryName(viewId) + " reading " + text, new Condition() {
			@Override
			public boolean holds() {
				return text.equals(((TextView) a.findViewById(viewId)).getText().toString());
			}
		});
	}

	/**
	 * Sets the text without pumping; the next click pumps whatever the text change caused.
	 */
	public void type(Activity a, int editTextId, String text) {
		((EditText) a.findViewById(editTextId)).setText(text);
	}

	public void click(Activity a, int viewId) throws Exception {
		View v = a.findViewById(viewId);
		// A hidden view fails the test instead of being clicked, since a user could not tap it.
		assertTrue("shown: " + a.getResources().getResourceEntryName(viewId), v.isShown());
		v.performClick();
		pump();
	}

	/** Clicks the shown view that reads the string (a title button, a menu row...). */
	public void clickText(Activity a, int stringId) throws Exception {
		// The search starts at the decor view and visits children last first, so when two views
		// read the same text the one added later wins.
		String text = a.getString(stringId);
		View v = findText(a.getWindow().getDecorView(), text);
		if (v == null) {
			fail("no view reads \"" + text + "\" in " + a.getClass().getSimpleName());
		}
		v.performClick();
		pump();
	}

	/** Clicks the row of MainActivity's plugin menu that opens the activity class. */
	public void openPlugin(Class<? extends Activity> cls) throws Exception {
		// The list of the top activity, which is MainActivity's plugin menu; rows are matched by
		// an AppPlugin id equal to the class's full name.
		ListView lv = (ListView) top().findViewById(R.id.lv);
		for (int i = 0; i < lv.getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			if (item instanceof AppPlugin && ((AppPlugin) item).getId().equals(cls.getName())) {
				// No row view is passed, and the position doubles as the row id.
				lv.performItemClick(null, i, i);
				pump();
				return;
			}
		}
		fail("no plugin " + cls.getName());
	}

	/** Answers the yes/no dialog on screen. */
	public void answerDialog(boolean yes) throws Exception {
		Dialog d = null;
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog down and takes the first XDialog that is still showing,
		// so dismissed ones are skipped.
		for (int i = dialogs.size() - 1; i >= 0 && d == null; i--) {
			if (dialogs.get(i) instanceof XDialog && dialogs.get(i).isShowing()) {
				d = dialogs.get(i);
			}
		}
		if (d == null) {
			fail("no dialog shown");
		}
		// In XDialog the left button is yes and the right one is no.
		d.findViewById(yes ? R.id.btn_left : R.id.btn_right).performClick();
		pump();
	}

	/** Picks the row that reads the string in the menu dialog on screen (a context menu). */
	public void chooseMenuItem(int stringId) throws Exception {
		chooseMenuItem(RuntimeEnvironment.getApplication().getString(stringId));
	}

	/** Picks the row that reads the text in the list dialog on screen. */
	public void chooseMenuItem(String text) throws Exception {
		// Only the latest AlertDialog is considered; a menu below a newer dialog is not found.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) {
			fail("no menu shown");
		}
		ListView lv = d.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are compared by String.valueOf of the adapter item, not by the text on screen.
			if (text.equals(String.valueOf(lv.getItemAtPosition(i)))) {
				shadowOf(d).clickOnItem(i);
				pump();
				return;
			}
		}
		fail("no menu row \"" + text + "\"");
	}

	/** Waits until no event of the code pushed with these parameters runs (a load, a save). */
	public void waitForEnd(final int eventCode, final Object... params) throws Exception {
		waitUntil("the end of event " + eventCode, new Condition() {
			@Override
			public boolean holds() {
				// Matches the event code together with the parameters given, so runs of the same
				// code with other parameters do not delay this wait.
				return !AndroidEventManager.getInstance().isEventRunning(eventCode, params);
			}
		});
	}

	/** Opens the screen inside MainActivity as the app's group launch does, with the extras. */
	public <T extends Activity> T launchInMain(Class<T> cls, Bundle extras) throws Exception {
		// Runs the group-launch event directly, then pumps so the screen it puts into MainActivity
		// is created before the wait.
		AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP, cls, extras);
		pump();
		return waitForScreen(cls);
	}

	/**
	 * The device's geocoder names every point by this province, city, district and street (in
	 * China; district and street may be null).
	 */
	public void setAddress(String province, String city, String district, String street) {
		DeviceGeocoderShadow.sAddress = new String[] { province, city, district, street };
	}

	/** Puts the device at the point: the device's part, through Robolectric's location manager. */
	public void setLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The location is stamped with the current wall-clock time.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The GPS provider is enabled first, so the simulated fix reaches the app's GPS listeners.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * Switches users as a user does: back to the menu, its settings plugin's "log out", then the
	 * other user on the login screen; returns MainActivity. (After a login the app starts logged in,
	 * so closeApp and logIn keep the user.)
	 */
	public MainActivity switchUser(String user, String pwd) throws Exception {
		// logOut leaves the login/register screen on top, whose tvLogin opens the login form.
		click(logOut(), R.id.tvLogin);
		LoginActivity login = waitForScreen(LoginActivity.class);
		type(login, R.id.etUser, user);
		type(login, R.id.etPwd, pwd);
		click(login, R.id.btnOK);
		return (MainActivity) waitForMain();
	}

	/** Logs out as a user does: back to the menu, its settings plugin's "log out"; returns the login/register screen. */
	public LoginAndRegisterActivity logOut() throws Exception {
		// Presses Back until the top activity shows its visible lv list, which is MainActivity's
		// plugin menu that openPlugin needs.
		while (top().findViewById(R.id.lv) == null || !top().findViewById(R.id.lv).isShown()) {
			pressBack();
		}
		openPlugin(MoreSetActivity.class);
		click(waitForScreen(MoreSetActivity.class), R.id.btnlogout);
		// Confirms the log-out dialog with its yes button.
		answerDialog(true);
		return waitForScreen(LoginAndRegisterActivity.class);
	}

	/** Waits for the next intent that the app sent to another app (no activity of its own). */
	public Intent waitForIntentOut() throws Exception {
		waitUntil("an intent to another app", new Condition() {
			@Override
			public boolean holds() {
				return !mIntentsOut.isEmpty();
			}
		});
		// First in, first out: the oldest unread intent is returned and removed.
		return mIntentsOut.remove(0);
	}

	/**
	 * The logged-in user puts a photo with the text in the album, through the app's runners;
	 * returns its id.
	 */
	public String addPhoto(String text) throws Exception {
		File picture = picture();
		AndroidEventManager em = AndroidEventManager.getInstance();
		// Runs the same two steps as the app's upload: the file post returns a value that the
		// photo upload takes, together with the text.
		Event posted = em.runEvent(XHEventCode.HTTP_PostFile, "1", picture.getPath());
		assertTrue(posted.isSuccess());
		Event uploaded = em.runEvent(XHEventCode.HTTP_UploadPhoto, posted.getReturnParamAtIndex(0), text, null);
		assertTrue(uploaded.isSuccess());
		return (String) uploaded.getReturnParamAtIndex(0);
	}

	/** A picture the device holds. */
	public File picture() throws Exception {
		// The nanoTime suffix gives each call a new file in the app's cache directory.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(0x3A, 0x8F, 0x9C));
		g.fillRect(0, 0, 64, 48);
		// Encoded with the host JVM's ImageIO, not with Android's Bitmap.
		ImageIO.write(image, "jpg", picture);
		return picture;
	}

	/**
	 * Waits until the app asks another app (the device's part) for the action; returns the intent
	 * and forgets it.
	 */
	public Intent waitForOutside(final String action) throws Exception {
		waitUntil("an intent " + action + " to another app", new Condition() {
			@Override
			public boolean holds() {
				return outside(action) != null;
			}
		});
		Intent intent = outside(action);
		// Removes only this intent, leaving intents with other actions queued for later waits.
		mIntentsOut.remove(intent);
		return intent;
	}

	private Intent outside(String action) {
		for (Intent intent : mIntentsOut) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Answers the request the app made to another app, as that app does when it is done: the
	 * result goes to the screen shown (a screen in MainActivity asks through it, and Robolectric
	 * keeps no target for that), as the system hands it back.
	 */
	public void answer(Intent request, int resultCode, Intent data) {
		// Requests are recorded on the top activity's shadow, which is MainActivity when a screen
		// inside it asked.
		ShadowActivity main = shadowOf(top());
		ShadowActivity.IntentForResult asked = main.getNextStartedActivityForResult();
		// Earlier requests that do not match are consumed and lost; filterEquals compares action,
		// data, type, class and categories, but not extras.
		while (asked != null && !asked.intent.filterEquals(request)) {
			asked = main.getNextStartedActivityForResult();
		}
		assertTrue("a request for " + request, asked != null);
		// onActivityResult is protected, so it is called by reflection, and on current(), the
		// embedded screen that asked, rather than on the top activity.
		ReflectionHelpers.callInstanceMethod(Activity.class, current(), "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, data));
		pump();
	}

	/** Waits until the screen shown holds a page (an activity inside its pager or tabs) of cls; returns it. */
	public <T extends Activity> T waitForPage(final Class<T> cls) throws Exception {
		waitUntil("page " + cls.getSimpleName(), new Condition() {
			@Override
			public boolean holds() {
				return page(current().getWindow().getDecorView(), cls) != null;
			}
		});
		return page(current().getWindow().getDecorView(), cls);
	}

	/** The activity of cls whose views stand in v (v's own first), or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T page(View v, Class<T> cls) {
		// An embedded activity's views carry that activity as their context, which is how its page
		// is found inside the outer window.
		if (cls.isInstance(v.getContext())) {
			return (T) v.getContext();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = page(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible text view in v (v itself first) that reads the text, or null. */
	public static View find(View v, String text) {
		// Checks the visibility of each view as the search reaches it, unlike findText, which
		// requires the whole chain to be shown.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether v, or a view in it, shows the text. */
	public static boolean reads(View v, String text) {
		return find(v, text) != null;
	}

	/** Waits until a row of the list reads the text, scrolling down as a user looks for it; its position. */
	public int waitForRow(final AdapterView<?> list, final String text) throws Exception {
		waitUntil("a row reading " + text, new Condition() {
			@Override
			public boolean holds() {
				// Scrolls one row past the last visible one on each poll until the row shows; it
				// stops scrolling at the end of the list or while no row view exists yet.
				if (rowOf(list, text) < 0 && list.getChildCount() > 0 && list.getLastVisiblePosition() < list.getCount() - 1) {
					list.setSelection(list.getLastVisiblePosition() + 1);
				}
				return rowOf(list, text) >= 0;
			}
		});
		return rowOf(list, text);
	}

	/** Clicks the row of the list that reads the text. */
	public void clickRow(AdapterView<?> list, String text) throws Exception {
		int position = waitForRow(list, text);
		// Child views exist only for visible rows, so the child index is the position minus the
		// first visible position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		pump();
	}

	/** Waits until a row of the activity's list (listId) reads the text, as waitForRow does; its position. */
	public int waitForRow(Activity a, int listId, String text) throws Exception {
		return waitForRow(list(a, listId), text);
	}

	/**
	 * Clicks the row of the activity's list (listId) that reads the text, once it shows; or, when
	 * the text stands in a clickable part of the row, that part.
	 */
	public void clickRow(Activity a, int listId, String text) throws Exception {
		// The wait throws on timeout, so row and find below always have a match.
		waitForRow(a, listId, text);
		View row = row(a, listId, text);
		View v = find(row, text);
		// Climbs from the matching text to the first clickable view; a button inside the row gets
		// the click, otherwise the climb reaches the row and the list's item click is used.
		while (v != row && !v.isClickable()) {
			v = (View) v.getParent();
		}
		if (v == row) {
			clickRow(list(a, listId), text);
		} else {
			v.performClick();
			pump();
		}
	}

	/** The activity's list of the id (the list inside a pull-to-refresh one). */
	public static ListView list(Activity a, int listId) {
		View v = a.findViewById(listId);
		// A pull-to-refresh list wraps the real ListView, so the inner one is returned.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The row of the activity's list (listId) that reads the text, or null if none is in sight. */
	public static View row(Activity a, int listId, String text) {
		ListView lv = list(a, listId);
		int position = rowOf(lv, text);
		// Null when the row is not among the laid-out children, even if the adapter holds it.
		return position < 0 ? null : lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** The texts shown in the row of the activity's list (listId) that reads text, each followed by "|" ("" when no row reads it). */
	public static String rowText(Activity a, int listId, String text) {
		View row = row(a, listId, text);
		return row == null ? "" : texts(row);
	}

	/** The texts shown in v (v itself first), each followed by "|". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown()) {
			// isShown needs every ancestor visible, so texts in hidden parts of the row are left
			// out.
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The position of the row of the list that reads the text, -1 if none is in sight. */
	public static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (reads(list.getChildAt(i), text)) {
				// For example, with the first visible position at 5, the third child is row 7.
				return list.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	/** The Back key. */
	public void pressBack() {
		top().onBackPressed();
		pump();
	}

	/**
	 * Registers a user through the app's own runners, as EmailRegister/PhoneRegister do; returns
	 * the IM login and password.
	 */
	public String[] addUser(String login, String pwd, String name) throws Exception {
		AndroidEventManager em = AndroidEventManager.getInstance();
		// A login without "@" counts as a phone number, giving type "2", and an email address
		// gives type "1".
		boolean phone = !login.contains("@");
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("type", phone ? "2" : "1");
		// The login user is the login, "-", then the SHA-1 of the login followed by KEY_HTTP.
		values.put("loginuser", login + "-" + Encrypter.encryptBySHA1(login + XHApplication.KEY_HTTP));
		values.put("password", Encrypter.encryptByMD5(pwd));
		values.put("name", name);
		values.put("sex", Sex.MALE.getStringValue());
		if (phone) {
			assertTrue(em.runEvent(XHEventCode.HTTP_GetPhoneCode, login).isSuccess());
			// A phone registration needs the SMS code, which is read back from Backend after the
			// code request.
			values.put("code", Backend.getSmsCode(login));
		}
		Event e = em.runEvent(XHEventCode.HTTP_NormalRegister, values);
		assertTrue(e.isSuccess());
		// The first two return values of the register event are the IM login and password.
		return new String[] { (String) e.getReturnParamAtIndex(0), (String) e.getReturnParamAtIndex(1) };
	}

	/** Starts the app (not its first launch) and logs in on the login screen; returns MainActivity. */
	public MainActivity logIn(String user, String pwd) throws Exception {
		// With "guide" false in the "start" preferences, the splash skips the guide and opens the
		// login/register screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("start", 0).edit().putBoolean("guide", false).commit();
		launch();
		click(waitForScreen(LoginAndRegisterActivity.class), R.id.tvLogin);
		LoginActivity login = waitForScreen(LoginActivity.class);
		type(login, R.id.etUser, user);
		type(login, R.id.etPwd, pwd);
		click(login, R.id.btnOK);
		return (MainActivity) waitForMain();
	}

	/** Waits until MainActivity is the top activity and IM has logged in. */
	public Activity waitForMain() throws Exception {
		waitUntil("MainActivity", new Condition() {
			@Override
			public boolean holds() {
				// Checks the top activity, not current(), since MainActivity shows its screens
				// inside itself.
				return top() instanceof MainActivity;
			}
		});
		waitForIMLogin();
		return top();
	}

	/** Draws the top activity's window into target/screens/NAME.png. */
	public void savePng(String name) throws Exception {
		// Pumps first so pending layout and drawing are done; the decor view needs a nonzero size
		// or createBitmap throws.
		pump();
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// Relative to the working directory; mkdirs does nothing when the directory exists.
		dir.mkdirs();
		FileOutputStream fos = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the app until the condition holds (at most 10 s). */
	public void waitUntil(String what, Condition c) throws Exception {
		// Measured in wall-clock time, not the shadowed clock, and sleeping 10 ms between polls
		// lets background threads such as requests to Backend progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			pump();
			if (c.holds()) {
				return;
			}
			Thread.sleep(10);
		}
		// The message names the screen on top and the last toast to help explain the timeout.
		fail("timed out waiting for " + what + "; on " + (mStack.isEmpty() ? "no screen" : current().getClass().getSimpleName())
				+ ", last toast " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs what the main thread has queued, then does what the system would: creates the IM
	 * service the app started, starts the activities it started, destroys those that finished.
	 */
	public void pump() {
		// Loops until a whole pass changes nothing, since starting one activity can start a
		// service or another activity.
		idleMain();
		boolean changed = true;
		while (changed) {
			changed = false;
			// Only one IM service is tracked, so any recorded stop destroys it.
			if (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null && mIMService != null) {
				mIMService.destroy();
				mIMService = null;
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				// Creates the service once; every later start only delivers its intent through
				// startCommand with flags 0 and start id 1.
				if (mIMService == null) {
					mIMService = Robolectric.buildService(XHIMSystem.class, service).create();
				}
				mIMService.withIntent(service).startCommand(0, 1);
				changed = true;
			}
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				// An intent without a component targets another app, so it is queued for
				// waitForIntentOut and waitForOutside instead of started.
				if (started.getComponent() == null) {
					mIntentsOut.add(started);
				} else {
					// Looked up before start(), which would push a new top and hide the screen
					// that asked.
					Activity requester = requester(started);
					int size = mStack.size();
					start(started);
					// A singleTask activity that was reused does not grow the stack, so no
					// requester is recorded for it.
					if (requester != null && mStack.size() > size) {
						mRequesters.put(mStack.get(mStack.size() - 1), requester);
					}
				}
				changed = true;
			}
			// Scans from the top down, so removing index i leaves the lower indexes still to be
			// visited unchanged.
			for (int i = mStack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = mStack.get(i);
				if (c.get().isFinishing()) {
					mStack.remove(i);
					destroy(c);
					// the result goes back to the screen that asked for it
					Activity requester = mRequesters.remove(c);
					if (requester != null && !requester.isDestroyed()) {
						// Delivers the finished activity's own intent, result code and result
						// data.
						shadowOf(requester).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
								shadowOf(c.get()).getResultIntent());
					}
					// Resumes the one below only when the finished activity was on top and start()
					// had paused it. For example, with stack [A, B] and B finishing, i is 1, the
					// size becomes 1 and A is resumed.
					if (i == mStack.size() && i > 0 && mPaused.remove(mStack.get(i - 1))) {
						mStack.get(i - 1).resume();
					}
					changed = true;
				}
			}
			idleMain();
		}
	}

	/**
	 * Runs what the main thread has queued until nothing more is due. A task that posts itself
	 * again at once (an animation's next step) sees the clock go on by a frame now and then, as a
	 * device's clock goes on while it runs.
	 */
	private static void idleMain() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Every 100 tasks the clock moves 16 ms; 250 tasks therefore move it by 32 ms, so a task
		// that posts itself for the next frame eventually finds nothing due.
		for (int n = 1; !looper.isIdle(); n++) {
			looper.runOneTask();
			if (n % 100 == 0) {
				ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
			}
		}
	}

	/** Starts the activity; a singleTask one that is open already gets the intent instead. */
	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		Class<? extends Activity> cls;
		int launchMode;
		try {
			// The class comes from the component and the launch mode from the manifest, with any
			// lookup failure rethrown unchecked.
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			launchMode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (int i = 0; i < mStack.size(); i++) {
				if (cls.isInstance(mStack.get(i).get())) {
					// Activities above the reused one are only marked finishing; the next pass of
					// pump() destroys them.
					for (int j = mStack.size() - 1; j > i; j--) {
						mStack.get(j).get().finish();
					}
					mStack.get(i).newIntent(intent);
					return;
				}
			}
		}
		// add() returns false for an activity already paused, so it is never paused twice.
		if (!mStack.isEmpty() && mPaused.add(mStack.get(mStack.size() - 1))) {
			mStack.get(mStack.size() - 1).pause();
		}
		// Posted before setup() so that Frames runs inside setup's wait for an idle looper, and
		// removed afterwards so it never runs outside it.
		Frames frames = new Frames();
		frames.mMain.post(frames);
		mStack.add(Robolectric.buildActivity(cls, intent).setup());
		frames.mMain.removeCallbacks(frames);
	}

	/**
	 * Lets time pass while the new screen's controller waits for the main looper to idle, as
	 * idleMain does: an animation that posts itself again until the clock moves (the home page's
	 * charm and points bars) would keep it from ever idling. It ends when nothing else is due.
	 */
	private static class Frames implements Runnable {
		private final Handler mMain = new Handler(Looper.getMainLooper());
		/**
		 * Counts reposts, so the clock moves 16 ms every 100 runs, as in idleMain.
		 */
		private int mRuns;

		@Override
		public void run() {
			// Reposts only while other work is queued; once the looper is idle it stops, so the
			// looper can idle.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				if (++mRuns % 100 == 0) {
					ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
				}
				mMain.post(this);
			}
		}
	}

	/** The screen shown that started the intent, if it started it for a result; else null. */
	private Activity requester(Intent started) {
		// Relies on the same Intent object being recorded both as started and as started for
		// result, so it compares by identity.
		if (mStack.isEmpty()) {
			return null;
		}
		ShadowActivity.IntentForResult forResult;
		do {
			forResult = shadowOf(top()).getNextStartedActivityForResult();
		} while (forResult != null && forResult.intent != started);
		// A plain startActivity goes through startActivityForResult with request code -1, so only
		// codes of 0 or more count. The requester is current(), meaning an embedded screen gets
		// its own result.
		return forResult != null && forResult.requestCode >= 0 ? current() : null;
	}

	private void destroy(ActivityController<? extends Activity> c) {
		// Already destroyed controllers are skipped. One that start() paused is not paused again
		// before it is stopped and destroyed.
		if (!c.get().isDestroyed()) {
			if (!mPaused.remove(c)) {
				c.pause();
			}
			c.stop().destroy();
		}
	}

	private static View findText(View v, String text) {
		// Requires the view and all its ancestors to be shown.
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are searched last first, so of overlapping views the one drawn on top is
			// found.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
