/*
 * Drives three notice paths, each set up by one user's act and checked from the other user's side.
 * A chat message sent while the receiver's app is closed must raise a sounding, vibrating system
 * notification whose tap opens MainActivity and clears it. A new follower must mark the menu's
 * news entry as new, and a gift sent from a home page must appear as one unread row in the
 * receiver's recent chats. Each test starts from a fresh AppHarness in setUp. The first test also
 * opens its own IM connection, held in a field so that tearDown can close it even after a failed
 * assertion.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.standin.Backend;
import com.garbenor.xiangyu.activity.ContactTabActivity;
import com.garbenor.xiangyu.activity.ConversationActivity;
import com.garbenor.xiangyu.activity.GiftActivity;
import com.garbenor.xiangyu.activity.MainActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.RecentlyActionActivity;
import com.garbenor.xiangyu.activity.XYGiftTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The notices: the system notification for what comes while the app is away, and the live notices
 * inside the app, each after the other user's act.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class NoticeJobsTest {

	private static final String ANN = "ann@test.example";
	private static final String BOB = "bob@test.example";

	private final AppHarness mApp = new AppHarness();
	/**
	 * Set only by the first test and left null in the others, which is why tearDown checks it
	 * before disconnecting.
	 */
	private XMPPConnection mAnnPhone;

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
	}

	@After
	public void tearDown() {
		if (mAnnPhone != null) {
			mAnnPhone.disconnect();
		}
		mApp.tearDown();
	}

	@Test
	public void aMessageWhileAwayIsNotifiedAndTheTapOpensTheApp() throws Exception {
		String[] ann = mApp.addUser(ANN, "secret1", "Ann");
		String[] bob = mApp.addUser(BOB, "secret1", "Bob");
		// Ann's phone: an IM client of its own, which sees Bob come online with his push channel
		mAnnPhone = new XMPPConnection(new ConnectionConfiguration("imhost.example", Backend.IM_PORT, "chat.example"));
		mAnnPhone.connect();
		mAnnPhone.login(ann[0], ann[1], "phone");
		// Filled on the connection's listener thread and read by the waits on the test thread, so
		// every access locks the list itself.
		final List<Presence> presences = new ArrayList<Presence>();
		mAnnPhone.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				synchronized (presences) {
					presences.add((Presence) packet);
				}
			}
		}, new PacketTypeFilter(Presence.class));
		// Announcing Ann as available makes the server send her Bob's presence changes, which the
		// listener records.
		mAnnPhone.sendPacket(new Presence(Presence.Type.available));

		mApp.logIn(BOB, "secret1");
		// the channel that the push service bound this install to
		final String channel = RuntimeEnvironment.getApplication().getSharedPreferences("baidu_push", 0).getString("user_id", null);
		// The newest presence must carry this install's push channel in its token attribute; an
		// older presence, or one with another token, keeps the wait going. The channel is read
		// once before the wait, so the login must already have stored it.
		mApp.waitUntil("Bob online with his push channel", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				synchronized (presences) {
					return !presences.isEmpty() && channel.equals(presences.get(presences.size() - 1).attr.getAttributeValue("token"));
				}
			}
		});
		mApp.closeApp();
		// After closeApp the newest presence must be unavailable, so the message below goes to
		// push rather than to a live session. The list cannot be empty here, because the previous
		// wait needed at least one presence.
		mApp.waitUntil("Bob offline", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				synchronized (presences) {
					return presences.get(presences.size() - 1).getType() == Presence.Type.unavailable;
				}
			}
		});

		// a push within 2 s of the last one (an earlier test's) is notified silently
		Thread.sleep(2100);
		// The 2100 ms sleep outlasts the 2 s window, so this push is not silent and the defaults
		// asserted below are set.
		Message m = new Message();
		// Addressed to Bob's bare id on the IM domain, with no resource, because Bob has no live
		// session.
		m.setTo(bob[0] + "@chat.example");
		m.addBody(null, "Are you there?");
		mAnnPhone.sendPacket(m);
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		mApp.waitUntil("the notification", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return shadowOf(nm).getNotification(PushMessageReceiver.NOTIFICATION_ID) != null;
			}
		});
		Notification n = shadowOf(nm).getNotification(PushMessageReceiver.NOTIFICATION_ID);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_new_msg), n.tickerText.toString().trim());
		// Sound and vibration must both be set; a silent push leaves the defaults unset and fails
		// here.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);

		// send() fires the PendingIntent as a tap would; pump runs the started activity before
		// waitForMain looks for it.
		n.contentIntent.send();
		mApp.pump();
		assertTrue(mApp.waitForMain() instanceof MainActivity);
		// The notification must be gone once the app has opened.
		assertNull(shadowOf(nm).getNotification(PushMessageReceiver.NOTIFICATION_ID));
	}

	@Test
	public void aNewFanLightsTheNewsEntryOfTheMenu() throws Exception {
		String bob = mApp.addUser(BOB, "secret1", "Bob")[0];
		mApp.addUser(ANN, "secret1", "Ann");
		mApp.logIn(ANN, "secret1");
		// Ann follows Bob, as the heart on his home page does
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_ATTENTION, bob).isSuccess());

		MainActivity main = mApp.switchUser(BOB, "secret1");
		mApp.pressBack();
		// The row is looked up once, and the wait then polls its tvStatus until it is visible and
		// reads "new", as Ann's follow reaches Bob.
		final TextView status = menuRow(main, RecentlyActionActivity.class).findViewById(R.id.tvStatus);
		mApp.waitUntil("the news entry marked new", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return status.isShown() && "new".equals(status.getText().toString());
			}
		});
	}

	/**
	 * A gift received: its message shows in the recent chats, counted unread. (The other live
	 * notices are tested in their areas: the visit in HomePageJobsTest.anotherUsersHomePage, the
	 * unread refresh of a physical gift in GiftJobsTest.sendAPhysicalGiftToAFriendWhoSignsForIt,
	 * the chat scene in ChatJobsTest.changeAChatsBackground, the merchants' actions in
	 * FriendJobsTest.merchantsActionsShowWithTheRedDotAndOpenTheAlbum.)
	 */
	@Test
	public void aGiftReceivedIsCountedInTheRecentChats() throws Exception {
		mApp.addUser(ANN, "secret1", "Ann");
		final String bob = mApp.addUser(BOB, "secret1", "Bob")[0];
		mApp.logIn(ANN, "secret1");
		// a rose from the gift button of Bob's home page
		Bundle b = new Bundle();
		// OtherHomePageActivity takes the user to show from the "id" extra.
		b.putString("id", bob);
		OtherHomePageActivity home = mApp.launchInMain(OtherHomePageActivity.class, b);
		// The page's profile load must end first, so its buttons act on a loaded page.
		mApp.waitForEnd(XHEventCode.HTTP_GetHomePageFengcai, bob);
		// the bar's gift button, beside the chat button (the page's gift section has the same id)
		((View) home.findViewById(R.id.tvChat).getParent()).findViewById(R.id.tvGift).performClick();
		mApp.pump();
		mApp.waitForScreen(XYGiftTabActivity.class);
		// Picks the Rose row of the gift list; answerDialog(true) then confirms the sending.
		clickRow(mApp.waitForPage(GiftActivity.class), "Rose");
		mApp.answerDialog(true);
		mApp.waitUntil("the gift sent", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Ann's stored chat with Bob must hold exactly one message, marked sent and sent
				// successfully, before the user switch.
				List<XMessage> sent = MessageRunners.readMessages(bob, null);
				return sent.size() == 1 && sent.get(0).isSended() && sent.get(0).isSendSuccess();
			}
		});

		mApp.switchUser(BOB, "secret1");
		mApp.launchInMain(ContactTabActivity.class, null);
		final ConversationActivity chats = mApp.waitForShown(ConversationActivity.class);
		mApp.waitUntil("Ann's gift, unread", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Both lookups must return the same row, so Ann's name and the gift text share one
				// entry; that entry's badge must be visible and read 1.
				View row = AppHarness.row(chats, R.id.lv, "Ann");
				return row != null && AppHarness.row(chats, R.id.lv, chats.getString(R.string.gift) + ":Rose") == row
						&& "1".equals(((TextView) row.findViewById(R.id.tvUnread)).getText().toString())
						&& row.findViewById(R.id.tvUnread).isShown();
			}
		});
	}

	/** The row of MainActivity's menu that opens the activity class (the plugin the app registered last). */
	private View menuRow(MainActivity main, Class<?> cls) {
		ListView lv = (ListView) main.findViewById(R.id.lv);
		// Menu items are compared by identity with the plugin registered for the class.
		AppPlugin plugin = XHApplication.getAppPlugin(cls.getName());
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) == plugin) {
				// scrolled to, as a user does
				lv.setSelection(i);
				mApp.pump();
				// Positions count from the adapter's start, but children count from the first
				// visible row. For example, item 7 with item 5 first visible is child 2.
				return lv.getChildAt(i - lv.getFirstVisiblePosition());
			}
		}
		// Reached when no menu item is that plugin, including when the list is empty.
		throw new AssertionError("no menu row for " + cls.getSimpleName());
	}

	private void clickRow(final Activity a, final String text) throws Exception {
		// Waits until the row exists before searching it.
		mApp.waitForRow(a, R.id.lv, text);
		// the row's part that takes the tap
		View v = AppHarness.find(AppHarness.row(a, R.id.lv, text), text);
		// Climbs from the view holding the text to its nearest clickable ancestor, which is the
		// view that takes the tap.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		mApp.pump();
	}
}
