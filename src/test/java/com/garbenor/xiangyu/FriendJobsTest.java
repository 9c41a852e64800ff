package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.xiangyu.activity.AttentionActivity;
import com.garbenor.xiangyu.activity.BlackListActivity;
import com.garbenor.xiangyu.activity.FansListActivity;
import com.garbenor.xiangyu.activity.FriendActivity;
import com.garbenor.xiangyu.activity.HotAlbumActivity;
import com.garbenor.xiangyu.activity.MerchantActionActivity;
import com.garbenor.xiangyu.activity.MyFriendTabActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.PersonActionActivity;
import com.garbenor.xiangyu.activity.RecentlyActionActivity;
import com.garbenor.xiangyu.activity.ShareCommentReplyActivity;
import com.garbenor.xiangyu.activity.ShareShareActivity;
import com.garbenor.xiangyu.activity.XHSingleChatActivity;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.MyFriend;
import com.garbenor.xiangyu.model.Share;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Friends, following, fans and the blacklist; recent actions and shares: each job from the app's
 * start against the backend stand-in, with Bob and Cat as the others who follow, befriend and act.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class FriendJobsTest {

	private static final String ANN = "ann@test.example";
	private static final String BOB = "bob@test.example";
	private static final String CAT = "cat@test.example";
	private static final String PWD = "secret1";

	private final AppHarness mApp = new AppHarness();
	private String mAnn;
	private String mBob;
	private String mCat;

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
		mAnn = mApp.addUser(ANN, PWD, "Ann")[0];
		mBob = mApp.addUser(BOB, PWD, "Bob")[0];
		mCat = mApp.addUser(CAT, PWD, "Cat")[0];
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void friendsFilterByNameAndOpenTheChatOrTheHomePage() throws Exception {
		follow(BOB, mAnn);
		follow(CAT, mAnn);
		follow(ANN, mBob, mCat);
		FriendActivity friends = openTab(R.string.friend, FriendActivity.class);
		waitForRows(friends, "[Bob, Cat]");
		mApp.type(friends, R.id.etSearch, "ca");
		waitForRows(friends, "[Cat]");
		mApp.type(friends, R.id.etSearch, "");
		clickAvatar(friends, "Cat");
		assertEquals(mCat, mApp.waitForScreen(OtherHomePageActivity.class).getIntent().getStringExtra("id"));
		mApp.pressBack();
		clickRow(mApp.waitForShown(FriendActivity.class), "Bob");
		assertEquals(mBob, mApp.waitForScreen(XHSingleChatActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void aCardSharedWithAFriendIsSentAndShownInTheChat() throws Exception {
		follow(BOB, mAnn);
		follow(ANN, mBob);
		// as MerchantDetailActivity's share to a friend passes it: the text, the picture, 4 and the merchant
		String text = RuntimeEnvironment.getApplication().getString(R.string.share_merhcant_friend, "Harbour Cafe",
				"1 Harbour Road", "010-1234");
		String pic = "http://admin.example/art/cafe.png";
		XHUtils.launchFriendShareActivity(text, pic, 4, "7");
		clickRow(mApp.waitForScreen(FriendActivity.class), "Bob");
		assertEquals(mBob, mApp.waitForScreen(XHSingleChatActivity.class).getIntent().getStringExtra("id"));
		XHMessage sent = (XHMessage) MessageRunners.readMessages(mBob, null).get(0);
		assertEquals(text, sent.getContent());
		assertTrue(shows(mApp.current().getWindow().getDecorView(), text));

		as(BOB);
		mApp.waitUntil("the card", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return MessageRunners.readMessages(mAnn, null).size() == 1;
			}
		});
		XHMessage card = (XHMessage) MessageRunners.readMessages(mAnn, null).get(0);
		assertEquals(XHMessage.TYPE_DISCOUNT, card.getType());
		assertEquals(text, card.getContent());
		assertEquals(pic, card.getUrl());
		assertEquals(4, card.getImgTextSubType());
		assertEquals("7", card.getImgTextEventValue());
	}

	@Test
	public void followingListsTheUsersFollowedAndOpensTheChat() throws Exception {
		follow(ANN, mBob, mCat);
		AttentionActivity following = openTab(R.string.attention, AttentionActivity.class);
		waitForRows(following, "[Bob, Cat]");
		clickRow(following, "Cat");
		assertEquals(mCat, mApp.waitForScreen(XHSingleChatActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void newFansShowOnTheMenuUntilTheFansListIsSeen() throws Exception {
		follow(BOB, mAnn);
		follow(CAT, mAnn);
		as(ANN);
		mApp.waitUntil("the friends' badge", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return "new".equals(XHApplication.getAppPlugin(MyFriendTabActivity.class.getName()).getStatus());
			}
		});
		FansListActivity fans = openTab(R.string.fans, FansListActivity.class);
		waitForRows(fans, "[Bob, Cat]");
		assertEquals("0", XHApplication.getAppPlugin(MyFriendTabActivity.class.getName()).getStatus());
		clickAvatar(fans, "Bob");
		assertEquals(mBob, mApp.waitForScreen(OtherHomePageActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void aUserBlockedOnTheHomePageIsInTheBlacklistUntilRemoved() throws Exception {
		mApp.logIn(ANN, PWD);
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_AddBlackList, mCat).isSuccess());
		final OtherHomePageActivity home = mApp.launchInMain(OtherHomePageActivity.class, id(mBob));
		// "more" opens its menu once the home page has loaded
		mApp.waitUntil("the home page's menu", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
				if (menu != null && menu.isShowing()) {
					return true;
				}
				home.findViewById(R.id.tvMore).performClick();
				return false;
			}
		});
		mApp.chooseMenuItem(R.string.homepage_menu_add_blacklist);
		mApp.answerDialog(true);
		assertEquals(home.getString(R.string.toast_add_blacklist_success), mApp.waitForToast());
		mApp.pressBack();
		BlackListActivity black = openTab(R.string.blacklist, BlackListActivity.class);
		waitForRows(black, "[Bob, Cat]");
		row(black, "Bob").findViewById(R.id.tvRemove).performClick();
		mApp.pump();
		mApp.answerDialog(true);
		waitForRows(black, "[Cat]");
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetBlackList, "0");
		List<?> list = (List<?>) e.getReturnParamAtIndex(0);
		assertEquals(1, list.size());
		assertEquals(mCat, ((MyFriend) list.get(0)).getId());
	}

	@Test
	public void friendsActionsShowWithTheRedDotAndOpenByType() throws Exception {
		follow(ANN, mBob, mCat);
		as(BOB);
		addPhoto("At the pier");
		follow(CAT, mBob);
		as(ANN);
		// Bob's photo was told to Ann, a fan of his
		mApp.waitUntil("the recent actions' badge", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return "new".equals(XHApplication.getAppPlugin(RecentlyActionActivity.class.getName()).getStatus());
			}
		});
		mApp.pressBack();
		mApp.openPlugin(RecentlyActionActivity.class);
		RecentlyActionActivity recent = mApp.waitForScreen(RecentlyActionActivity.class);
		PersonActionActivity actions = waitForPage(recent, PersonActionActivity.class);
		// Bob's photo and Cat's follow, of the same second or so
		mApp.waitUntil("the actions", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return rows(actions, R.id.action).size() == 2 && row(actions, "uploaded a photo") != null
						&& row(actions, "followed someone") != null;
			}
		});
		assertTrue(shows(row(actions, "uploaded a photo"), "Bob"));
		assertTrue(shows(row(actions, "followed someone"), "Cat"));
		assertEquals(View.GONE, recent.findViewById(R.id.ivDot1).getVisibility());
		assertEquals("0", XHApplication.getAppPlugin(RecentlyActionActivity.class.getName()).getStatus());
		clickRow(actions, "uploaded a photo");
		HotAlbumActivity album = mApp.waitForScreen(HotAlbumActivity.class);
		assertEquals(mBob, album.getIntent().getStringExtra("uid"));
	}

	@Test
	public void merchantsActionsTabLoads() throws Exception {
		mApp.logIn(ANN, PWD);
		mApp.pressBack();
		mApp.openPlugin(RecentlyActionActivity.class);
		RecentlyActionActivity recent = mApp.waitForScreen(RecentlyActionActivity.class);
		mApp.clickText(recent, R.string.action_marchant);
		MerchantActionActivity actions = waitForPage(recent, MerchantActionActivity.class);
		mApp.waitUntil("no news", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return shows(actions.getWindow().getDecorView(), actions.getString(R.string.no_merchant_action));
			}
		});
	}

	@Test
	public void aShareForwardedWithAText() throws Exception {
		Share share = publishedShare();
		ShareShareActivity forward = mApp.launchInMain(ShareShareActivity.class, shareExtras(share));
		assertEquals("Sunset at the pier", text(forward, R.id.et));
		mApp.type(forward, R.id.et, "Look at this");
		mApp.clickText(forward, R.string.release);
		mApp.waitUntil("the forward done", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return !(mApp.current() instanceof ShareShareActivity);
			}
		});
		List<Share> mine = shares(mAnn);
		assertEquals(1, mine.size());
		assertEquals("Look at this", mine.get(0).getInfo());
	}

	@Test
	public void anEmptyForwardSendsNothing() throws Exception {
		Share share = publishedShare();
		// a share with no picture: then a blank text is nothing to send
		Bundle extras = shareExtras(share);
		extras.remove("pic");
		ShareShareActivity forward = mApp.launchInMain(ShareShareActivity.class, extras);
		mApp.type(forward, R.id.et, "  ");
		mApp.clickText(forward, R.string.release);
		mApp.waitForEnd(XHEventCode.HTTP_ForwardShare, share.getId(), "");
		assertTrue(mApp.current() == forward);
		assertEquals(0, shares(mAnn).size());
	}

	@Test
	public void aCommentOnAShareIsPublished() throws Exception {
		Share share = publishedShare();
		ShareCommentReplyActivity.launch(mApp.current(), "Bob", share.getId(), null);
		mApp.pump();
		ShareCommentReplyActivity reply = mApp.waitForScreen(ShareCommentReplyActivity.class);
		assertEquals("Bob  " + reply.getString(R.string.reply), text(reply, R.id.tvTitle));
		mApp.type(reply, R.id.et, "Lovely light");
		mApp.click(reply, R.id.ivOK);
		mApp.waitUntil("the reply done", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return !(mApp.current() instanceof ShareCommentReplyActivity);
			}
		});
		assertEquals(1, shares(mBob).get(0).getComment());
	}

	/** The user logs in (in place of the one logged in) and follows the others through the app's runner. */
	private void follow(String login, String... uids) throws Exception {
		as(login);
		for (String uid : uids) {
			assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_ATTENTION, uid).isSuccess());
		}
	}

	/** The user logs in, in place of the one logged in. */
	private void as(String login) throws Exception {
		if (mApp.openActivities() == 0) {
			mApp.logIn(login, PWD);
		} else {
			mApp.switchUser(login, PWD);
		}
	}

	/** Opens the contact lists from the menu at the tab that reads the string. */
	private <T extends Activity> T openTab(int stringId, Class<T> cls) throws Exception {
		mApp.pressBack();
		mApp.openPlugin(MyFriendTabActivity.class);
		MyFriendTabActivity tabs = mApp.waitForScreen(MyFriendTabActivity.class);
		mApp.waitForShown(FriendActivity.class);
		if (stringId != R.string.friend) {
			mApp.clickText(tabs, stringId);
		}
		return mApp.waitForShown(cls);
	}

	/** Bob publishes a share with a picture through the app's runner; Ann is logged in after. */
	private Share publishedShare() throws Exception {
		as(BOB);
		AndroidEventManager em = AndroidEventManager.getInstance();
		Event posted = em.runEvent(XHEventCode.HTTP_PostFile, "1", picture().getPath());
		assertTrue(em.runEvent(XHEventCode.HTTP_PublishShare, "Sunset at the pier", posted.getReturnParamAtIndex(0), null, null)
				.isSuccess());
		as(ANN);
		return shares(mBob).get(0);
	}

	/** The extras a share's screen reads: its id, text and first picture. */
	private static Bundle shareExtras(Share share) {
		Bundle b = new Bundle();
		b.putString("id", share.getId());
		b.putString("text", share.getInfo());
		b.putString("pic", share.getFirstPic());
		return b;
	}

	/** The user's shares, through the app's runner. */
	private static List<Share> shares(String uid) {
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetShareList, 0, uid);
		assertTrue(e.isSuccess());
		return e.getReturnParamAtIndex(1);
	}

	/** The logged-in user puts a photo with the text in the album, through the app's runners. */
	private void addPhoto(String text) throws Exception {
		AndroidEventManager em = AndroidEventManager.getInstance();
		Event posted = em.runEvent(XHEventCode.HTTP_PostFile, "1", picture().getPath());
		assertTrue(posted.isSuccess());
		assertTrue(em.runEvent(XHEventCode.HTTP_UploadPhoto, posted.getReturnParamAtIndex(0), text, null).isSuccess());
	}

	/** A picture the device holds. */
	private File picture() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(0x3A, 0x8F, 0x9C));
		g.fillRect(0, 0, 64, 48);
		ImageIO.write(image, "jpg", picture);
		return picture;
	}

	private static Bundle id(String uid) {
		Bundle b = new Bundle();
		b.putString("id", uid);
		return b;
	}

	/** Waits until the pager screen holds a page of cls (started once it was chosen). */
	private <T extends Activity> T waitForPage(final Activity pager, final Class<T> cls) throws Exception {
		mApp.waitUntil("page " + cls.getSimpleName(), new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return page(pager.getWindow().getDecorView(), cls) != null;
			}
		});
		return page(pager.getWindow().getDecorView(), cls);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T page(View v, Class<T> cls) {
		if (cls.isInstance(v.getContext())) {
			return (T) v.getContext();
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = page(((android.view.ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void waitForRows(Activity a, String names) throws Exception {
		waitForRows(a, R.id.tvName, names);
	}

	/** Waits until the list's rows shown read the texts in the view (in any order: the same second's come in any). */
	private void waitForRows(final Activity a, final int viewId, final String texts) throws Exception {
		try {
			mApp.waitUntil("rows " + texts, new AppHarness.Condition() {
				@Override
				public boolean holds() {
					List<String> rows = rows(a, viewId);
					Collections.sort(rows);
					return texts.equals(rows.toString());
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; rows " + rows(a, viewId));
		}
	}

	private static List<String> rows(Activity a) {
		return rows(a, R.id.tvName);
	}

	private static List<String> rows(Activity a, int viewId) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(viewId);
			if (v instanceof TextView && v.isShown()) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** The list's row that shows the text, or null. */
	private static View row(Activity a, String text) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (shows(lv.getChildAt(i), text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the list's row that shows the text, once it shows. */
	private void clickRow(final Activity a, final String text) throws Exception {
		mApp.waitUntil("a row showing " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return row(a, text) != null;
			}
		});
		ListView lv = (ListView) a.findViewById(R.id.lv);
		View row = row(a, text);
		lv.performItemClick(row, lv.getFirstVisiblePosition() + lv.indexOfChild(row), 0);
		mApp.pump();
	}

	private void clickAvatar(Activity a, String name) throws Exception {
		row(a, name).findViewById(R.id.ivAvatar).performClick();
		mApp.pump();
	}

	private static String text(Activity a, int viewId) {
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}

	/** Whether a view shown in v reads the text. */
	private static boolean shows(View v, String text) {
		if (!v.isShown()) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
