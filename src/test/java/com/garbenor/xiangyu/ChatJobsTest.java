/*
 * Runs each chat feature end to end through AppHarness: a test logs a user in, drives screens by
 * typing and clicking, then switches users to check what the other side got. Checks read the shown
 * lists (the "lv" views), wait with waitUntil on conditions or on events that AndroidEventManager
 * runs, and compare with Backend's records such as wallets and reported messages. setUp registers
 * Ann and Bob for every test. Cid and the group purchase exist only once makeRoom has run, so the
 * room tests call it first. The Microphone and Geocoding shadows replace device parts only in
 * tests whose @Config names them.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.standin.Backend;
import com.garbenor.view.PulldownableListView;
import com.garbenor.xiangyu.activity.AddCommonUseMsgActivity;
import com.garbenor.xiangyu.activity.ChatRecordActivity;
import com.garbenor.xiangyu.activity.ChatSceneActivity;
import com.garbenor.xiangyu.activity.ChatSceneDetailActivity;
import com.garbenor.xiangyu.activity.CommonUseMessageActivity;
import com.garbenor.xiangyu.activity.ContactTabActivity;
import com.garbenor.xiangyu.activity.ConversationActivity;
import com.garbenor.xiangyu.activity.ConversationDetailActivity;
import com.garbenor.xiangyu.activity.GameActivity;
import com.garbenor.xiangyu.activity.GiftActivity;
import com.garbenor.xiangyu.activity.GiftSignActivity;
import com.garbenor.xiangyu.activity.GroupMemberActivity;
import com.garbenor.xiangyu.activity.GroupParchaseActivity;
import com.garbenor.xiangyu.activity.GroupPurchaseDetailActivity;
import com.garbenor.xiangyu.activity.HomePageActivity;
import com.garbenor.xiangyu.activity.LocateActivity;
import com.garbenor.xiangyu.activity.MerchantDetailActivity;
import com.garbenor.xiangyu.activity.MerchantfreferentialActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.PhysicalActivity;
import com.garbenor.xiangyu.activity.ReportGroupMemberChatActivity;
import com.garbenor.xiangyu.activity.ReportSingleChatActivity;
import com.garbenor.xiangyu.activity.ScoreRuleActivity;
import com.garbenor.xiangyu.activity.SearchGroupActivity;
import com.garbenor.xiangyu.activity.WebViewActivity;
import com.garbenor.xiangyu.activity.XHGroupChatActivity;
import com.garbenor.xiangyu.activity.XHSingleChatActivity;
import com.garbenor.xiangyu.activity.XYGiftTabActivity;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.Group;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The chat jobs, each from the app's start against the backend stand-in and its IM relay,
 * with two users: Ann and Bob, the other side; and Cid in the room of Ann's group purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class ChatJobsTest {

	/**
	 * Login names of the three users; the ids used to address them come from addUser.
	 */
	private static final String ANN = "ann@test.example";
	private static final String BOB = "bob@test.example";
	private static final String CID = "cid@test.example";
	/**
	 * Geocoding returns this line for every point; the location test expects it as the message
	 * content with its spaces removed.
	 */
	private static final String ADDRESS = "上海市黄浦区 人民大道200号";
	/** What the microphone records. */
	private static final byte[] RECORDING = { '#', '!', 'A', 'M', 'R', '\n', 0, 0 };

	/**
	 * Owns the app for one test; each helper below goes through it.
	 */
	private final AppHarness mApp = new AppHarness();
	/**
	 * The array addUser returns; index 0 serves as the user's id everywhere, as in
	 * openChat(mBob[0]) and Backend.getWallet(mAnn[0]).
	 */
	private String[] mAnn;
	private String[] mBob;
	/**
	 * Cid's id, set only in makeRoom; it stays null in tests that don't call it.
	 */
	private String mCid;
	/** The group purchase of the room. */
	private String mGid;

	@Before
	public void setUp() throws Exception {
		// The harness must be up before addUser can register anyone.
		mApp.setUp();
		mAnn = mApp.addUser(ANN, "secret1", "Ann");
		mBob = mApp.addUser(BOB, "secret1", "Bob");
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	/**
	 * Ann sends a text with a smiley and a photo; Bob reads them (his receipt marks them read
	 * on Ann's screen) and answers with his voice, whose recording went up to the server.
	 */
	@Test
	@Config(shadows = Microphone.class)
	public void chatOneToOne() throws Exception {
		mApp.logIn(ANN, "secret1");
		XHSingleChatActivity chat = openChat(mBob[0]);
		mApp.type(chat, R.id.libraryChatEditText, "Hello Bob");
		((EditText) chat.findViewById(R.id.libraryChatEditText)).setSelection("Hello Bob".length());
		mApp.click(chat, R.id.btnExpression);
		GridView smileys = (GridView) chat.findViewById(R.id.gv);
		// Picks the first smiley of the grid; its code "[s0]" is what lands in the text.
		smileys.performItemClick(smileys.getChildAt(0), 0, 0);
		// btnSwitch sends the typed text, as the send helper relies on.
		mApp.click(chat, R.id.btnSwitch);
		mApp.click(chat, R.id.libraryChatEditMore);
		mApp.click(chat, R.id.btnPhoto);
		// the device's part: the gallery gives a picture, the cropper keeps it whole
		shadowOf(chat).receiveResult(mApp.waitForIntentOut(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mApp.picture())));
		mApp.pump();
		shadowOf(chat).receiveResult(mApp.waitForIntentOut(), Activity.RESULT_OK, new Intent());
		mApp.pump();
		// Two messages go out: the text and the photo. With mine true, only messages both sent and
		// successful are counted.
		waitForMessages(chat, 2, true);

		mApp.switchUser(BOB, "secret1");
		chat = openChat(mAnn[0]);
		waitForMessages(chat, 2, false);
		assertEquals("Hello Bob[s0]", messages(chat).get(0).getContent());
		assertEquals(XMessage.TYPE_PHOTO, messages(chat).get(1).getType());
		mApp.click(chat, R.id.btnSwitch);
		View talk = chat.findViewById(R.id.btnPressTalk);
		// Press-to-talk is held for three seconds of main looper time; that is where the voice
		// length of 3 checked below comes from.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// Lifting the finger stops the recorder, so Microphone.stop writes RECORDING into the file
		// before it is sent.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		mApp.pump();
		waitForMessages(chat, 1, true);

		mApp.switchUser(ANN, "secret1");
		chat = openChat(mBob[0]);
		waitForMessages(chat, 1, false);
		// Ann's chat holds her text and photo first, so Bob's voice answer is at index 2.
		XMessage voice = messages(chat).get(2);
		assertEquals(XMessage.TYPE_VOICE, voice.getType());
		assertEquals(3, voice.getVoiceSeconds());
		// Downloads the voice from the URL the message carries; getting RECORDING back shows that
		// the recorded file reached the server.
		InputStream in = new URL(voice.getVoiceDownloadUrl()).openStream();
		assertArrayEquals(RECORDING, in.readAllBytes());
		in.close();
		// Every message Ann sent must be marked read by the other side; messages she received pass
		// the check through the short-circuit.
		for (XMessage xm : messages(chat)) {
			assertTrue(!xm.isFromSelf() || ((XHMessage) xm).isOtherSideReaded());
		}
	}

	/** A message of nothing but spaces is not sent: the app says it is empty. */
	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		mApp.logIn(ANN, "secret1");
		XHSingleChatActivity chat = openChat(mBob[0]);
		// Only spaces, which the chat must treat as empty.
		mApp.type(chat, R.id.libraryChatEditText, "   ");
		mApp.click(chat, R.id.btnSwitch);
		assertEquals(chat.getString(R.string.toast_msgempty), mApp.waitForToast());
		// Nothing was added to the list, so the toast came instead of a send.
		assertEquals(0, messages(chat).size());
	}

	/** Ann sends where she is; Bob sees the address and opens her point on the map. */
	@Test
	@Config(shadows = Geocoding.class)
	public void sendAndViewALocation() throws Exception {
		// The device position is set before login, so the map finds a fix on opening.
		mApp.setLocation(31.2304, 121.4737);
		mApp.logIn(ANN, "secret1");
		XHSingleChatActivity chat = openChat(mBob[0]);
		mApp.click(chat, R.id.libraryChatEditMore);
		mApp.click(chat, R.id.btnLocation);
		LocateActivity map = mApp.waitForScreen(LocateActivity.class);
		// Send on the map is pressed only once XLocationManager has a last known location.
		mApp.waitUntil("my position", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return XLocationManager.getLastKnownLocation() != null;
			}
		});
		mApp.clickText(map, R.string.send);
		mApp.waitForScreen(XHSingleChatActivity.class);
		waitForMessages(chat, 1, true);

		mApp.switchUser(BOB, "secret1");
		chat = openChat(mAnn[0]);
		waitForMessages(chat, 1, false);
		XMessage xm = messages(chat).get(0);
		// Worked case: Geocoding returns ADDRESS, and the sent content is that line with the space
		// between its two parts removed.
		assertEquals(ADDRESS.replace(" ", ""), xm.getContent());
		clickMessage(chat, xm);
		map = mApp.waitForScreen(LocateActivity.class);
		// The map Bob opens carries the coordinates set for Ann's device, within 1e-6.
		assertEquals(31.2304, map.getIntent().getDoubleExtra("Latitude", 0), 1e-6);
		assertEquals(121.4737, map.getIntent().getDoubleExtra("Longitude", 0), 1e-6);
		// WhoString carries the sender's nickname.
		assertEquals("Ann", map.getIntent().getStringExtra("WhoString"));
	}

	/**
	 * Ann gives Bob a rose with the chat's gift button: the gift shows in both chats; the
	 * earphones cost more points than she has, which leads to how to earn them.
	 */
	@Test
	public void giveAGiftInAChat() throws Exception {
		mApp.logIn(ANN, "secret1");
		XHSingleChatActivity chat = openChat(mBob[0]);
		mApp.click(chat, R.id.libraryChatEditMore);
		mApp.click(chat, R.id.btnGift);
		XYGiftTabActivity tabs = mApp.waitForScreen(XYGiftTabActivity.class);
		// The first tab's page lists gifts; Rose is chosen and confirmed with yes.
		mApp.clickRow(mApp.waitForPage(GiftActivity.class), R.id.lv, "Rose");
		mApp.answerDialog(true);
		mApp.waitForScreen(XHSingleChatActivity.class);
		waitForMessages(chat, 1, true);
		assertEquals("Rose", ((XHMessage) messages(chat).get(0)).getGiftName());
		// Ann's first wallet value starts at 1000 and the rose takes 10, so 990 is expected.
		assertEquals(1000 - 10, Backend.getWallet(mAnn[0])[0]);
		mApp.click(chat, R.id.libraryChatEditMore);
		mApp.click(chat, R.id.btnGift);
		tabs = mApp.waitForScreen(XYGiftTabActivity.class);
		((ViewPager) tabs.findViewById(R.id.vp)).setCurrentItem(1);
		mApp.clickRow(mApp.waitForPage(PhysicalActivity.class), R.id.lv, "Earphones");
		mApp.answerDialog(true);
		// Buying the earphones is confirmed, then the test waits for an XDialog to show; answering
		// yes to it leads to ScoreRuleActivity.
		mApp.waitUntil("the not-enough dialog", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof XDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		mApp.answerDialog(true);
		mApp.waitForScreen(ScoreRuleActivity.class);

		mApp.switchUser(BOB, "secret1");
		chat = openChat(mAnn[0]);
		waitForMessages(chat, 1, false);
		assertEquals("Rose", ((XHMessage) messages(chat).get(0)).getGiftName());
	}

	/**
	 * The cards in Ann's chats open their screens: the assistant's web page, ad and game (asked
	 * first); Bob's physical gift (to sign for it), the offer, merchant and group purchase he
	 * shared.
	 */
	@Test
	public void openTheCardsInAChat() throws Exception {
		// Bob sends first, so that Ann later finds his gift and cards waiting in her chat.
		mApp.logIn(BOB, "secret1");
		XHSingleChatActivity chat = openChat(mAnn[0]);
		// viewInfo in the chat opens the same gift tabs as the gift button.
		mApp.click(chat, R.id.viewInfo);
		XYGiftTabActivity tabs = mApp.waitForScreen(XYGiftTabActivity.class);
		((ViewPager) tabs.findViewById(R.id.vp)).setCurrentItem(1);
		// The cushion is a physical gift; Ann's tap on it later opens GiftSignActivity with lid
		// "1".
		mApp.clickRow(mApp.waitForPage(PhysicalActivity.class), R.id.lv, "Cushion");
		mApp.answerDialog(true);
		mApp.waitForScreen(XHSingleChatActivity.class);
		waitForMessages(chat, 1, true);
		// Three cards go to Ann through share: an offer ("d7"), a merchant ("1") and a group
		// purchase Bob makes here.
		share(mAnn[0], XHMessage.IMGTEXT_SUBTYPE_Enter_PreferetionDetail, "d7", "Half-price hotpot");
		share(mAnn[0], XHMessage.IMGTEXT_SUBTYPE_Share_HomePageBook, "1", "Mount Tai Hot Pot");
		String gid = makeGroup("Lamb lovers", "Bob");
		share(mAnn[0], XHMessage.IMGTEXT_SUBTYPE_Enter_Group, gid, "Lamb lovers");

		mApp.switchUser(ANN, "secret1");
		// The chats list is reached through ContactTabActivity hosted in the main screen.
		mApp.launchInMain(ContactTabActivity.class, null);
		ConversationActivity chats = mApp.waitForShown(ConversationActivity.class);
		// The row named admin_name is the assistant's chat; Ann expects three messages in it.
		mApp.clickRow(chats, R.id.lv, chats.getString(R.string.admin_name));
		chat = mApp.waitForScreen(XHSingleChatActivity.class);
		// The assistant's order is web page (0), game (1), ad (2); the clicks below take them as
		// 0, 2, 1.
		waitForMessages(chat, 3, false);
		clickMessage(chat, messages(chat).get(0));
		// The help page opens in WebViewActivity with this exact URL in EXTRA_URL.
		assertEquals("http://admin.example/api/api.php?m=Set&a=page&name=help-scene",
				mApp.waitForScreen(WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
		mApp.pressBack();
		clickMessage(mApp.waitForScreen(XHSingleChatActivity.class), messages(chat).get(2));
		// For the ad, the URL only needs to contain the ad's text.
		assertTrue(mApp.waitForScreen(WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.EXTRA_URL)
				.contains("Everything at the Harbour Mall is 20% off"));
		mApp.pressBack();
		clickMessage(mApp.waitForScreen(XHSingleChatActivity.class), messages(chat).get(1));
		// The game card asks first; yes opens GameActivity.
		mApp.answerDialog(true);
		mApp.waitForScreen(GameActivity.class);

		// The game screen is on top, so the chats list is opened again through the main screen.
		mApp.launchInMain(ContactTabActivity.class, null);
		chats = mApp.waitForShown(ConversationActivity.class);
		mApp.clickRow(chats, R.id.lv, "Bob");
		chat = mApp.waitForScreen(XHSingleChatActivity.class);
		// Bob's four messages are, in order, the cushion, the offer, the merchant and the group
		// purchase.
		waitForMessages(chat, 4, false);
		clickMessage(chat, messages(chat).get(0));
		// The gift card passes the gift's lid to the signing screen.
		assertEquals("1", mApp.waitForScreen(GiftSignActivity.class).getIntent().getStringExtra("lid"));
		mApp.pressBack();
		clickMessage(mApp.waitForScreen(XHSingleChatActivity.class), messages(chat).get(1));
		assertEquals("d7", mApp.waitForScreen(MerchantfreferentialActivity.class).getIntent().getStringExtra("did"));
		mApp.pressBack();
		clickMessage(mApp.waitForScreen(XHSingleChatActivity.class), messages(chat).get(2));
		// The merchant page is checked by the name it shows, not by an extra.
		mApp.waitForText(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvName, "Mount Tai Hot Pot");
		mApp.pressBack();
		clickMessage(mApp.waitForScreen(XHSingleChatActivity.class), messages(chat).get(3));
		assertEquals(gid, mApp.waitForScreen(GroupPurchaseDetailActivity.class).getIntent().getStringExtra("gid"));
	}

	/**
	 * Ann buys the beach for her chat with Bob, and it is the chat's background on both sides
	 * (Bob's app hears of it by the chat scene notice); Bob puts the default back.
	 */
	@Test
	public void changeAChatsBackground() throws Exception {
		mApp.logIn(ANN, "secret1");
		XHSingleChatActivity chat = openChat(mBob[0]);
		// A new chat shows the default background: either no drawable or chat_bg.
		assertTrue(!sceneShown(chat));
		openMore(chat);
		mApp.click(chat, R.id.tvChatBg);
		ChatSceneActivity scenes = mApp.waitForScreen(ChatSceneActivity.class);
		mApp.clickRow(scenes, R.id.lv, "Beach");
		ChatSceneDetailActivity detail = mApp.waitForScreen(ChatSceneDetailActivity.class);
		// The 50-coin, 7-day row; with the yes, Ann's first wallet value goes from 1000 to 950, as
		// checked below.
		mApp.clickRow(detail, R.id.lv, "50coins(7 days)");
		mApp.answerDialog(true);
		assertEquals(detail.getString(R.string.toast_buy_success), mApp.waitForToast());
		mApp.waitForScreen(XHSingleChatActivity.class);
		waitForScene(chat, true);
		assertEquals(1000 - 50, Backend.getWallet(mAnn[0])[0]);

		// Collects parameter 0 of each IM_UpdateChatScene. It is registered before switchUser, so
		// a notice that arrives while Bob logs in is not missed.
		final List<Object> notices = new ArrayList<Object>();
		EventManager.OnEventListener listener = new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				notices.add(event.getParamAtIndex(0));
			}
		};
		AndroidEventManager.getInstance().addEventListener(XHEventCode.IM_UpdateChatScene, listener, false);
		mApp.switchUser(BOB, "secret1");
		mApp.waitUntil("the chat scene notice", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The notice must name Ann's id, the partner whose chat scene changed.
				return notices.contains(mAnn[0]);
			}
		});
		// AndroidEventManager is a single instance, so the listener is removed to keep it from
		// acting after this check.
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.IM_UpdateChatScene, listener);
		chat = openChat(mAnn[0]);
		waitForScene(chat, true);
		openMore(chat);
		mApp.click(chat, R.id.tvChatBg);
		scenes = mApp.waitForScreen(ChatSceneActivity.class);
		// The button on the scene list puts back the default; the chat then shows chat_bg or
		// nothing.
		mApp.click(scenes, R.id.btn);
		mApp.waitForScreen(XHSingleChatActivity.class);
		waitForScene(chat, false);
	}

	/**
	 * The server's history of Ann's chat with Bob, from what the relay carried: the latest ten
	 * first, the one before them on a pull down.
	 */
	@Test
	public void readTheServersChatHistory() throws Exception {
		mApp.logIn(BOB, "secret1");
		XHSingleChatActivity chat = openChat(mAnn[0]);
		// Bob's message is the oldest of the eleven, so it falls outside the latest ten.
		send(chat, "Hi Ann");
		mApp.switchUser(ANN, "secret1");
		chat = openChat(mBob[0]);
		// Ten messages from Ann follow: "Message 1" to "Message 10".
		for (int i = 1; i <= 10; i++) {
			send(chat, "Message " + i);
		}
		waitForMessages(chat, 10, true);
		openMore(chat);
		mApp.click(chat, R.id.tvChatRecord);
		ChatRecordActivity record = mApp.waitForScreen(ChatRecordActivity.class);
		final PulldownableListView lv = (PulldownableListView) record.findViewById(R.id.lv);
		// Worked case: 11 messages in all, the latest ten are Message 1 to 10, so the first row
		// after the headers reads "Message 1".
		waitForCount(lv, 10);
		assertEquals("Message 1", ((XMessage) lv.getItemAtPosition(lv.getHeaderViewsCount())).getContent());
		// startRun does the list's pull-down, which loads the one older message.
		lv.startRun();
		// 10 + 1 = 11 rows, with "Hi Ann" now first.
		waitForCount(lv, 11);
		XMessage first = (XMessage) lv.getItemAtPosition(lv.getHeaderViewsCount());
		assertEquals("Hi Ann", first.getContent());
		assertTrue(!first.isFromSelf());
		// The row at header count + 10 is the last, Message 10, which Ann sent.
		assertTrue(((XMessage) lv.getItemAtPosition(lv.getHeaderViewsCount() + 10)).isFromSelf());
	}

	/** Ann clears her history with Bob (after saying yes); it stays gone when she comes back. */
	@Test
	public void clearALocalChatHistory() throws Exception {
		mApp.logIn(ANN, "secret1");
		XHSingleChatActivity chat = openChat(mBob[0]);
		send(chat, "Hello Bob");
		waitForMessages(chat, 1, true);
		openMore(chat);
		mApp.click(chat, R.id.tvClearRecord);
		// No keeps the history: one message remains.
		mApp.answerDialog(false);
		assertEquals(1, messages(chat).size());
		mApp.click(chat, R.id.tvClearRecord);
		mApp.answerDialog(true);
		assertEquals(0, messages(chat).size());
		mApp.pressBack();
		// Reopening reads the history again, so the clear must have lasted beyond the screen.
		chat = openChat(mBob[0]);
		assertEquals(0, messages(chat).size());
	}

	/**
	 * Ann reports Bob with one of his messages (none chosen sends nothing); he is blocked: his
	 * app tells him so and refuses to send.
	 */
	@Test
	public void reportAChatPartner() throws Exception {
		mApp.logIn(BOB, "secret1");
		XHSingleChatActivity chat = openChat(mAnn[0]);
		send(chat, "Buy my pills");
		send(chat, "Cheap pills here");
		waitForMessages(chat, 2, true);
		mApp.switchUser(ANN, "secret1");
		chat = openChat(mBob[0]);
		waitForMessages(chat, 2, false);
		openMore(chat);
		mApp.click(chat, R.id.tvReport);
		mApp.answerDialog(true);
		ReportSingleChatActivity report = mApp.waitForScreen(ReportSingleChatActivity.class);
		// Submit with no message chosen must leave the report screen open.
		mApp.clickText(report, R.string.submit);
		assertTrue(mApp.current() == report);
		mApp.clickRow(report, R.id.lv, "Cheap pills here");
		mApp.clickText(report, R.string.submit);
		mApp.waitForScreen(XHSingleChatActivity.class);
		// Only the chosen message is recorded against Bob's id.
		assertEquals(Arrays.asList("Cheap pills here"), Backend.getReportedMessages(mBob[0]));

		mApp.switchUser(BOB, "secret1");
		chat = openChat(mAnn[0]);
		mApp.type(chat, R.id.libraryChatEditText, "Hello?");
		mApp.click(chat, R.id.btnSwitch);
		// Once blocked, Bob's send gives the blacklist toast, and his chat still holds just his
		// two earlier messages.
		assertEquals(chat.getString(R.string.toast_cannot_talk_by_blacklist), mApp.waitForToast());
		assertEquals(2, messages(chat).size());
	}

	/**
	 * In the room of Ann's group purchase, opened by its chat button, Cid (its admin, the first
	 * member in it) and Bob say hello; Ann answers Bob with a quote and, its owner, takes the admin
	 * from Cid in his member dialog; Bob sees her answer and the notice. Ann's member dialog
	 * offers Bob no admin's buttons and opens her home page; his own avatar opens his.
	 */
	@Test
	public void chatInAGroupRoom() throws Exception {
		// makeRoom leaves Ann logged in as the group's owner.
		makeRoom();
		// Ann enters the room first, so Cid, who enters next, is the first member and gets the
		// admin notice checked below.
		openRoom();
		mApp.switchUser(CID, "secret1");
		send(openRoom(), "Cid here");
		mApp.switchUser(BOB, "secret1");
		send(openRoom(), "Hello everyone");

		mApp.switchUser(ANN, "secret1");
		XHGroupChatActivity room = openRoom();
		XMessage hello = waitForMessage(room, "Hello everyone");
		// The add-admin notice, with Cid's name filled in, must reach Ann's room.
		waitForMessage(room, room.getString(R.string.group_notify_addadmin, "Cid"));
		((ListView) room.findViewById(R.id.lv)).showContextMenuForChild(rowOf(room, hello));
		mApp.chooseMenuItem(R.string.quote);
		// Worked case: Ann types "@Welcome, Bob"; Bob later gets content "Welcome, Bob", quote
		// user id Bob, and a nickname row reading "Ann@Bob".
		mApp.type(room, R.id.libraryChatEditText, "@Welcome, Bob");
		mApp.click(room, R.id.btnSwitch);
		tap(room, waitForMessage(room, "Cid here"), R.id.ivAvatar);
		// The latest dialog is Cid's member dialog; since he is admin, its admin button offers to
		// cancel.
		TextView rise = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnRiseAdmin);
		assertEquals(room.getString(R.string.group_cancel_admin), rise.getText().toString());
		rise.performClick();
		mApp.pump();
		// The success toast confirms that the admin was taken away; Bob then sees the del-admin
		// notice.
		assertEquals(room.getString(R.string.toast_cancel_admin_success), mApp.waitForToast());

		mApp.switchUser(BOB, "secret1");
		room = openRoom();
		XMessage answer = waitForMessage(room, "Welcome, Bob");
		assertEquals(mBob[0], ((XHMessage) answer).getQuoteUserId());
		assertEquals("Ann@Bob", ((TextView) rowOf(room, answer).findViewById(R.id.tvNickname)).getText().toString());
		waitForMessage(room, room.getString(R.string.group_notify_deladmin, "Cid"));
		tap(room, answer, R.id.ivAvatar);
		// Goes up from btnLook to the root of the dialog, so that its other buttons can be found.
		View menu = ShadowDialog.getLatestDialog().findViewById(R.id.btnLook).getRootView();
		// Bob is not an admin, so the admin and kick buttons are hidden in Ann's member dialog.
		assertEquals(View.GONE, menu.findViewById(R.id.btnRiseAdmin).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btnKick).getVisibility());
		menu.findViewById(R.id.btnLook).performClick();
		mApp.pump();
		assertEquals(mAnn[0], mApp.waitForScreen(OtherHomePageActivity.class).getIntent().getStringExtra("id"));
		mApp.pressBack();
		// messageFrom finds a message of Bob's own; tapping its avatar opens his HomePageActivity,
		// not OtherHomePageActivity.
		tap(mApp.waitForScreen(XHGroupChatActivity.class), messageFrom(room, mBob[0]), R.id.ivAvatar);
		mApp.waitForScreen(HomePageActivity.class);
	}

	/**
	 * Ann sees the room's members from its title, opens one's home page, then leaves the room
	 * (after saying yes): its screens close and the room holds no one (the group search tells).
	 */
	@Test
	public void seeAGroupRoomsMembersAndLeave() throws Exception {
		makeRoom();
		XHGroupChatActivity room = openRoom();
		// Only Ann has entered the room in this test; the count goes from "1" here to "0" after
		// she leaves.
		assertEquals("1", searchRoom().getPeopleNum());
		// The group settings picture in the title opens the member list.
		clickTitleImage(room, R.drawable.contast_icon_group_set);
		GroupMemberActivity members = mApp.waitForScreen(GroupMemberActivity.class);
		mApp.clickRow(members, R.id.lv, "Cid");
		assertEquals(mCid, mApp.waitForScreen(OtherHomePageActivity.class).getIntent().getStringExtra("id"));
		mApp.pressBack();
		members = mApp.waitForScreen(GroupMemberActivity.class);
		assertTrue(AppHarness.row(members, R.id.lv, "Bob") != null && AppHarness.row(members, R.id.lv, "Ann") != null);
		mApp.clickText(members, R.string.exit);
		mApp.answerDialog(true);
		mApp.waitForScreen(GroupPurchaseDetailActivity.class);
		// Leaving closes the room's screen and returns to the group purchase page.
		assertTrue(room.isFinishing());
		assertEquals("0", searchRoom().getPeopleNum());
	}

	/**
	 * Ann reports Cid with one of the messages he sent to the room (none chosen sends
	 * nothing), then removes him from the group purchase: he reads the room's kick notice.
	 */
	@Test
	public void reportAGroupMemberThenRemoveHim() throws Exception {
		makeRoom();
		openRoom();
		mApp.switchUser(CID, "secret1");
		XHGroupChatActivity room = openRoom();
		send(room, "Buy my pills");
		send(room, "Cheap pills here");
		waitForMessages(room, 2, true);

		mApp.switchUser(ANN, "secret1");
		room = openRoom();
		// Ann taps the avatar on Cid's message to get his member dialog, which has the report
		// button.
		tap(room, waitForMessage(room, "Cheap pills here"), R.id.ivAvatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnReport).performClick();
		mApp.pump();
		ReportGroupMemberChatActivity report = mApp.waitForScreen(ReportGroupMemberChatActivity.class);
		mApp.clickText(report, R.string.submit);
		// As in the one-to-one report, submitting with nothing chosen stays on the screen.
		assertTrue(mApp.current() == report);
		mApp.clickRow(report, R.id.lv, "Cheap pills here");
		mApp.clickText(report, R.string.submit);
		mApp.waitForScreen(XHGroupChatActivity.class);
		// Only the chosen message is recorded against Cid.
		assertEquals(Arrays.asList("Cheap pills here"), Backend.getReportedMessages(mCid));
		mApp.pressBack();
		final GroupPurchaseDetailActivity detail = mApp.waitForScreen(GroupPurchaseDetailActivity.class);
		final String kick = detail.getString(R.string.grouppurchaselist_kickout);
		// Each check scrolls one row past the last visible one until Cid's row, with its kick
		// button, is laid out.
		mApp.waitUntil("Cid's row", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// scrolled down to it, as a user does
				ListView lv = AppHarness.list(detail, R.id.lv);
				// Scrolls only while the row is missing and the list has rows below, so it stops
				// at the end.
				if (AppHarness.row(detail, R.id.lv, "Cid") == null && lv.getLastVisiblePosition() < lv.getCount() - 1) {
					lv.setSelection(lv.getLastVisiblePosition() + 1);
				}
				View cid = AppHarness.row(detail, R.id.lv, "Cid");
				return cid != null && AppHarness.find(cid, kick) != null;
			}
		});
		AppHarness.find(AppHarness.row(detail, R.id.lv, "Cid"), kick).performClick();
		mApp.answerDialog(true);
		// Waits for the kick request for this group and Cid to end before switching users.
		mApp.waitForEnd(XHEventCode.HTTP_Kickout, mGid, mCid);

		mApp.switchUser(CID, "secret1");
		mApp.launchInMain(ContactTabActivity.class, null);
		final ConversationActivity chats = mApp.waitForShown(ConversationActivity.class);
		// The kick notice names Cid and must show as a row in his chats list.
		final String kicked = chats.getString(R.string.group_notify_kickout, "Cid");
		mApp.waitUntil("the kick notice", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return AppHarness.row(chats, R.id.lv, kicked) != null;
			}
		});
	}

	/**
	 * Ann's recent chats show Bob's two messages unread until she reads them; the detailed
	 * list shows where Bob is and when he was on, finds him by name, marks all read and deletes all.
	 */
	@Test
	public void seeTheRecentChats() throws Exception {
		mApp.logIn(BOB, "secret1");
		XHSingleChatActivity chat = openChat(mAnn[0]);
		send(chat, "Are you there?");
		send(chat, "Call me");
		waitForMessages(chat, 2, true);
		mApp.switchUser(ANN, "secret1");
		mApp.launchInMain(ContactTabActivity.class, null);
		ConversationActivity chats = mApp.waitForShown(ConversationActivity.class);
		// Bob's two messages are unread until Ann opens the chat.
		waitForRowText(chats, "Bob", R.id.tvUnread, "2");
		mApp.clickRow(chats, R.id.lv, "Bob");
		chat = mApp.waitForScreen(XHSingleChatActivity.class);
		waitForMessages(chat, 2, false);
		mApp.pressBack();
		// "" means the unread count is hidden once she has read them.
		waitForRowText(mApp.waitForShown(ConversationActivity.class), "Bob", R.id.tvUnread, "");

		// The detailed list opens on its own, not from the tab.
		ConversationDetailActivity detail = mApp.launchInMain(ConversationDetailActivity.class, null);
		// when Bob was last on (Chat&a=chat)
		mApp.waitUntil("Bob's state", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				View row = AppHarness.row(detail, R.id.lv, "Bob");
				// The status must read a bar and two spaces followed by some text.
				return row != null && ((TextView) row.findViewById(R.id.tvStatus)).getText().toString().matches("\\|  .+");
			}
		});
		// The assistant's chat shows three unread messages on a fresh login.
		waitForRowText(detail, chats.getString(R.string.admin_name), R.id.tvUnread, "3");
		mApp.type(detail, R.id.etSearch, "Bo");
		// "Bo" filters the list down to Bob's row alone.
		assertEquals(1, AppHarness.list(detail, R.id.lv).getCount());
		// Clearing the search brings every row back before editing.
		mApp.type(detail, R.id.etSearch, "");
		mApp.clickText(detail, R.string.edit);
		// In edit mode, viewRead marks all chats read once answered yes, so the assistant's count
		// hides.
		mApp.click(detail, R.id.viewRead);
		mApp.answerDialog(true);
		waitForRowText(detail, chats.getString(R.string.admin_name), R.id.tvUnread, "");
		mApp.clickText(detail, R.string.edit);
		// viewDel, confirmed, deletes every chat; the wait ends when the list is empty.
		mApp.click(detail, R.id.viewDel);
		mApp.answerDialog(true);
		mApp.waitUntil("no chats", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return AppHarness.list(detail, R.id.lv).getCount() == 0;
			}
		});
	}

	/**
	 * From her chat with Bob, Ann adds a quick message, deletes one, and chooses hers: it is
	 * sent to Bob.
	 */
	@Test
	public void sendAQuickMessage() throws Exception {
		mApp.logIn(ANN, "secret1");
		XHSingleChatActivity chat = openChat(mBob[0]);
		// The quick messages screen opens over the chat; choosing a row returns to the chat and
		// sends it.
		CommonUseMessageActivity quick = mApp.launchInMain(CommonUseMessageActivity.class, null);
		mApp.click(quick, R.id.viewAdd);
		AddCommonUseMsgActivity add = mApp.waitForScreen(AddCommonUseMsgActivity.class);
		mApp.type(add, R.id.et, "On my way");
		mApp.clickText(add, R.string.save);
		mApp.waitForScreen(CommonUseMessageActivity.class);
		mApp.clickText(quick, R.string.edit);
		// A preset quick message, deleted from its row in edit mode.
		AppHarness.row(quick, R.id.lv, "Talk to you later.").findViewById(R.id.btnDelete).performClick();
		mApp.pump();
		assertTrue(AppHarness.row(quick, R.id.lv, "Talk to you later.") == null);
		// Leaves edit mode before the row is chosen.
		mApp.clickText(quick, R.string.complete);
		mApp.clickRow(quick, R.id.lv, "On my way");
		mApp.waitForScreen(XHSingleChatActivity.class);
		waitForMessages(chat, 1, true);
		assertEquals("On my way", messages(chat).get(0).getContent());

		mApp.switchUser(BOB, "secret1");
		chat = openChat(mAnn[0]);
		waitForMessages(chat, 1, false);
		assertEquals("On my way", messages(chat).get(0).getContent());
	}

	/**
	 * A search for a group by its name finds the room of Ann's group purchase and closes the
	 * screen (nothing shows the groups found); with neither field filled, nothing is asked.
	 */
	@Test
	public void searchGroups() throws Exception {
		mApp.logIn(ANN, "secret1");
		// Two groups, of which the search for "Lamb" must match only one.
		String gid = makeGroup("Lamb lovers", "Ann");
		makeGroup("Feast friends", "Ann");
		// Collects each HTTP_SearchGroup event, since no screen shows the groups found.
		final List<Event> found = new ArrayList<Event>();
		EventManager.OnEventListener listener = new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				found.add(event);
			}
		};
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_SearchGroup, listener, false);
		SearchGroupActivity search = mApp.launchInMain(SearchGroupActivity.class, null);
		mApp.clickText(search, R.string.search);
		// With both fields empty, search asks nothing and the screen stays on top.
		assertTrue(mApp.current() == search);
		mApp.type(search, R.id.etName, "Lamb");
		mApp.clickText(search, R.string.search);
		// A search that succeeds closes the screen; its event has ended by then.
		mApp.waitUntil("the search to close", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return search.isFinishing();
			}
		});
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.HTTP_SearchGroup, listener);
		// Return parameter 0 of the first search event is the list of Group found.
		List<?> groups = (List<?>) found.get(0).getReturnParamAtIndex(0);
		assertEquals(1, groups.size());
		assertEquals(gid, ((Group) groups.get(0)).getId());
		assertEquals("Lamb lovers", ((Group) groups.get(0)).getName());
	}

	/** Waits until the list's row that reads text shows the text view reading value ("": hidden). */
	private void waitForRowText(final Activity a, final String text, final int viewId, final String value) throws Exception {
		// An empty value matches when the text view is hidden; a shown view must read the value
		// exactly. A missing row or view keeps waiting.
		mApp.waitUntil("the row " + text + " reading " + value, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				View row = AppHarness.row(a, R.id.lv, text);
				TextView tv = row == null ? null : (TextView) row.findViewById(viewId);
				return tv != null && value.equals(tv.isShown() ? tv.getText().toString() : "");
			}
		});
	}

	/** Types the text in the chat and sends it. */
	private void send(Activity chat, String text) throws Exception {
		// Typing replaces the field, and btnSwitch sends it.
		mApp.type(chat, R.id.libraryChatEditText, text);
		mApp.click(chat, R.id.btnSwitch);
	}

	/**
	 * Waits until the list holds exactly count rows besides its headers and footers.
	 */
	private void waitForCount(final ListView lv, final int count) throws Exception {
		mApp.waitUntil(count + " rows", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Header and footer rows, such as the pull-down's, are taken off the adapter's
				// count, so only messages are counted.
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == count;
			}
		});
	}

	/** Taps the chat's "more" in its title (a picture that reads the word). */
	private void openMore(XHSingleChatActivity chat) throws Exception {
		clickTitleImage(chat, R.drawable.navbar_icon_more);
	}

	/** Taps the picture in the screen's title. */
	private void clickTitleImage(Activity a, int drawableId) throws Exception {
		// Goes through the title's direct children and picks the ImageView whose drawable was made
		// from the resource id; if none matches, AssertionError.
		ViewGroup title = (ViewGroup) a.findViewById(R.id.viewTitle);
		for (int i = 0; i < title.getChildCount(); i++) {
			View v = title.getChildAt(i);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawableId) {
				v.performClick();
				mApp.pump();
				return;
			}
		}
		throw new AssertionError("no such picture in the title");
	}

	/**
	 * True when ivScene shows any drawable other than chat_bg; a missing drawable also counts as
	 * the default.
	 */
	private static boolean sceneShown(XHSingleChatActivity chat) {
		Drawable d = ((ImageView) chat.findViewById(R.id.ivScene)).getDrawable();
		return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.chat_bg;
	}

	/** Waits until the chat shows a scene for its background (or, not shown, the default). */
	private void waitForScene(final XHSingleChatActivity chat, final boolean shown) throws Exception {
		mApp.waitUntil(shown ? "a scene" : "the default background", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return sceneShown(chat) == shown;
			}
		});
	}

	/** Scrolls the chat's list to the message, as a user does, and taps its content. */
	private void clickMessage(XHSingleChatActivity chat, XMessage xm) throws Exception {
		tap(chat, xm, R.id.viewContent);
	}

	/** Scrolls the chat's list to the message and taps the view of its row. */
	private void tap(Activity chat, XMessage xm, int viewId) throws Exception {
		// Clicks the row's view and pumps, so the screen it opens is started before the caller
		// waits.
		rowOf(chat, xm).findViewById(viewId).performClick();
		mApp.pump();
	}

	/** Scrolls the chat's list to the message, as a user does; returns its row. */
	private View rowOf(Activity chat, XMessage xm) throws Exception {
		// Finds the message by identity, scrolls it into view, pumps so the list lays out, then
		// maps the position to a child. Example: position 12 with first visible 8 gives child 4.
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) == xm) {
				lv.setSelection(i);
				mApp.pump();
				return lv.getChildAt(i - lv.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("message not shown: " + xm.getContent());
	}

	/** Shares a card with the user, as the app's share to a friend (FriendActivity) sends one. */
	private void share(String uid, int subtype, String value, String text) throws Exception {
		// Builds a TYPE_DISCOUNT message from the factory with a new id, addressed to uid as a
		// one-to-one message sent by the user now logged in.
		XHMessage xm = (XHMessage) IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XHMessage.TYPE_DISCOUNT);
		xm.setUserId(uid);
		xm.setFromType(XMessage.FROMTYPE_SINGLE);
		xm.setSendTime(System.currentTimeMillis());
		xm.setFromSelf(true);
		xm.setContent(text);
		// The card's picture URL is built from value, as art/<value>.png.
		xm.setUrl("http://admin.example/art/" + value + ".png");
		xm.setImgTextSubType(subtype);
		xm.setImgTextEventValue(value);
		AndroidEventManager em = AndroidEventManager.getInstance();
		// Saving and the recent-chat update run at once with runEvent; the send is pushed and then
		// waited on, for the same message object.
		em.runEvent(EventCode.DB_SaveMessage, xm);
		em.runEvent(EventCode.HandleRecentChat, xm);
		em.pushEvent(EventCode.IM_SendMessage, xm);
		mApp.waitForEnd(EventCode.IM_SendMessage, xm);
	}

	/** The messages the chat shows. */
	private static List<XMessage> messages(Activity chat) {
		// Only adapter items that are XMessage are kept, in the list's order; other items are
		// skipped.
		ListView lv = (ListView) chat.findViewById(R.id.lv);
		List<XMessage> xms = new ArrayList<XMessage>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof XMessage) {
				xms.add((XMessage) lv.getAdapter().getItem(i));
			}
		}
		return xms;
	}

	/** Waits until the chat shows count messages from the other side (or, mine, sent). */
	private void waitForMessages(final Activity chat, final int count, final boolean mine) throws Exception {
		// Needs exactly count matches: with mine, only messages both sent and successful count;
		// otherwise only received ones.
		mApp.waitUntil(count + (mine ? " messages sent" : " messages received"), new AppHarness.Condition() {
			@Override
			public boolean holds() {
				int n = 0;
				for (XMessage xm : messages(chat)) {
					if (xm.isFromSelf() == mine && (!mine || xm.isSended() && xm.isSendSuccess())) {
						n++;
					}
				}
				return n == count;
			}
		});
	}

	/** Waits until the chat shows a message that reads the text; returns it. */
	private XMessage waitForMessage(final Activity chat, final String text) throws Exception {
		mApp.waitUntil("a message reading " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Waits until some message's content equals the text exactly.
				return message(chat, text) != null;
			}
		});
		return message(chat, text);
	}

	/**
	 * Returns the first message whose content equals the text exactly, or null.
	 */
	private static XMessage message(Activity chat, String text) {
		for (XMessage xm : messages(chat)) {
			if (text.equals(xm.getContent())) {
				return xm;
			}
		}
		return null;
	}

	/** The first message of the user the chat shows. */
	private static XMessage messageFrom(Activity chat, String uid) {
		for (XMessage xm : messages(chat)) {
			if (uid.equals(xm.getUserId())) {
				return xm;
			}
		}
		throw new AssertionError("no message of " + uid);
	}

	/**
	 * The logged-in user makes a group purchase of the lamb feast for two, the contact named, through
	 * the app's runner; returns its id.
	 */
	private String makeGroup(String name, String contact) throws Exception {
		// Runs HTTP_AddGroup at once, as the user logged in, with the name, a text, contact and
		// phone; it fails unless the event succeeded, and return parameter 0 is the new group's
		// id.
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_AddGroup, "1", name, "Four for the feast", "2", contact,
				"13900000001");
		assertTrue(e.isSuccess());
		return (String) e.getReturnParamAtIndex(0);
	}

	/**
	 * Ann, logged in with the device in Tai'an, makes the group purchase "Lamb lovers"; Bob and Cid
	 * (new) apply and she approves them, through the app's runners. Ann stays logged in.
	 */
	private void makeRoom() throws Exception {
		// Cid is registered only here, so only the room tests have him.
		mCid = mApp.addUser(CID, "secret1", "Cid")[0];
		// The address and location are set before Ann logs in, so the app starts with the device
		// in Tai'an.
		mApp.setAddress("山东省", "泰安市", null, null);
		mApp.setLocation(36.1945, 117.0900);
		mApp.logIn(ANN, "secret1");
		mGid = makeGroup("Lamb lovers", "Ann");
		AndroidEventManager em = AndroidEventManager.getInstance();
		mApp.switchUser(BOB, "secret1");
		// Each applicant joins while logged in as himself; then Ann, the owner, approves both by
		// group id and user id.
		assertTrue(em.runEvent(XHEventCode.HTTP_DiscountJoinGroup, "1", mGid, "1", "Bob", "13900000002").isSuccess());
		mApp.switchUser(CID, "secret1");
		assertTrue(em.runEvent(XHEventCode.HTTP_DiscountJoinGroup, "1", mGid, "1", "Cid", "13900000003").isSuccess());
		mApp.switchUser(ANN, "secret1");
		assertTrue(em.runEvent(XHEventCode.HTTP_Examine, mGid, mBob[0]).isSuccess());
		assertTrue(em.runEvent(XHEventCode.HTTP_Examine, mGid, mCid).isSuccess());
	}

	/**
	 * Opens the room of the group purchase from its page (the group plaza's row, then its chat
	 * button), once the user entered it and its admins are known.
	 */
	private XHGroupChatActivity openRoom() throws Exception {
		// Goes back until the screen on top shows a visible list, then opens the plaza plugin from
		// there.
		while (mApp.top().findViewById(R.id.lv) == null || !mApp.top().findViewById(R.id.lv).isShown()) {
			mApp.pressBack();
		}
		mApp.openPlugin(GroupParchaseActivity.class);
		mApp.clickRow(mApp.waitForScreen(GroupParchaseActivity.class), R.id.lv, "Lamb lovers");
		final GroupPurchaseDetailActivity detail = mApp.waitForScreen(GroupPurchaseDetailActivity.class);
		// Waits for the group's own row on its page before clicking that row's right view, which
		// is the chat button.
		mApp.waitUntil("the group's page", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return AppHarness.row(detail, R.id.lv, "Lamb lovers") != null;
			}
		});
		AppHarness.row(detail, R.id.lv, "Lamb lovers").findViewById(R.id.right).performClick();
		mApp.pump();
		XHGroupChatActivity room = mApp.waitForScreen(XHGroupChatActivity.class);
		// Waits for entering the chat and loading its admins, so that dialogs and notices depend
		// on a known admin state.
		mApp.waitForEnd(XHEventCode.HTTP_EnterGroupChat, mGid);
		mApp.waitForEnd(XHEventCode.HTTP_GetGroupAdmins, mGid);
		return room;
	}

	/** The room of the group purchase as the group search finds it, through the app's runner. */
	private Group searchRoom() throws Exception {
		// Searches at once by the group id with the shown 0 and an empty name, and takes the first
		// group found; an empty result fails with an index error.
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_SearchGroup, 0, mGid, "");
		assertTrue(e.isSuccess());
		return (Group) ((List<?>) e.getReturnParamAtIndex(0)).get(0);
	}

	/** The device's microphone: a recording holds what it heard once it stops. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * After the recorder's own stop, writes RECORDING to the output path; the IOException is
		 * rethrown unchecked, since stop declares none.
		 */
		@Implementation
		protected void stop() {
			super.stop();
			try {
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write(RECORDING);
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The device's geocoder: every point is at ADDRESS. */
	@Implements(Geocoder.class)
	public static class Geocoding {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, ADDRESS);
			a.setCountryName("中国");
			a.setAdminArea("上海市");
			a.setLocality("上海市");
			a.setSubLocality("黄浦区");
			a.setFeatureName("人民大道200号");
			a.setLatitude(lat);
			a.setLongitude(lng);
			return Arrays.asList(a);
		}
	}

	/** Opens the chat with uid from the user's home page, as its chat button does. */
	private XHSingleChatActivity openChat(String uid) throws Exception {
		// Opens the partner's home page with "id" set to uid, the extra that OtherHomePageActivity
		// reads.
		Bundle b = new Bundle();
		b.putString("id", uid);
		OtherHomePageActivity home = mApp.launchInMain(OtherHomePageActivity.class, b);
		// Waits for the page's load for uid before pressing its chat button.
		mApp.waitForEnd(XHEventCode.HTTP_GetHomePageFengcai, uid);
		mApp.click(home, R.id.tvChat);
		XHSingleChatActivity chat = mApp.waitForScreen(XHSingleChatActivity.class);
		// Waits for the chat's info for uid, so callers find the chat ready.
		mApp.waitForEnd(XHEventCode.HTTP_GetChatInfo, uid);
		return chat;
	}
}
