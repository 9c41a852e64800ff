/*
 * Runs the app three times on one harness. Alice logs in, sends bob a text, a gift and a JPEG, and
 * closes the app. Bob logs in, reads the three from the store, checks their content, the unread
 * count and the photo's download bytes, pushes a read receipt, and closes the app. Alice logs in
 * again and waits until all three show as read by bob. The helpers share mEventManager and poll
 * through mApp.waitUntil.
 */
package com.garbenor.xiangyu.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.xiangyu.AppHarness;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.im.ui.GiftSendPlugin;
import com.garbenor.xiangyu.model.Gift;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Two users logged in with XHApplication.imLogin, one after the other, chat through the relay
 * (which keeps messages for users that are offline).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class ChatRelayTest {

	private final AppHarness mApp = new AppHarness();
	/**
	 * send and waitForEnd both use this one instance, so waitForEnd can poll isEventRunning for
	 * the events that send starts.
	 */
	private final AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void textGiftAndPhotoArriveUnreadAndTheReceiptMarksThemRead() throws Exception {
		// Index 0 of addUser's result serves as the user id, the chat id and the third imLogin
		// argument; index 1 is the password.
		String[] alice = mApp.addUser("alice@test.example", "secret1", "Alice");
		final String[] bob = mApp.addUser("bob@test.example", "secret1", "Bob");

		login(alice);
		XMessage text = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		text.setContent("Hello Bob");
		send(text, bob[0]);
		Gift rose = new Gift("7");
		rose.setName("Rose");
		// The score "10" is what getGiftPrice must return on bob's side.
		rose.setScore("10");
		rose.setCharm("5");
		send(GiftSendPlugin.createXMessage(rose), bob[0]);
		XMessage photo = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_PHOTO);
		// The file is written where the photo message points, so the send uploads these bytes.
		// mkdirs creates a missing folder, and a blank 64 by 48 RGB image still makes a valid
		// JPEG.
		File file = new File(photo.getPhotoFilePath());
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		send(photo, bob[0]);
		// Alice's run ends before bob logs in, so bob's copies can only come from the relay.
		mApp.closeApp();

		login(bob);
		// The checks below go by index, so they rely on readMessages giving text, gift and photo
		// in the order they were sent.
		List<XMessage> received = waitForMessages(alice[0], 3);
		assertEquals("Hello Bob", received.get(0).getContent());
		XHMessage gift = (XHMessage) received.get(1);
		assertEquals(XHMessage.TYPE_GIFT, gift.getType());
		assertEquals("Rose", gift.getGiftName());
		assertEquals("10", gift.getGiftPrice());
		// the photo went up through HTTP_PostFile; its URL serves the file back
		InputStream in = new URL(received.get(2).getPhotoDownloadUrl()).openStream();
		assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		in.close();
		assertEquals(3, RecentChatManager.getInstance().getUnreadMessageCount(alice[0]));
		// One receipt naming only the newest message, the photo, must in the end mark all three as
		// read on alice's side. Waiting for its end lets it finish before closeApp.
		waitForEnd(mEventManager.pushEvent(XHEventCode.IM_Msg_Receipt, alice[0], received.get(2).getId()));
		mApp.closeApp();

		login(alice);
		mApp.waitUntil("all read by the other side", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return allReadByOtherSide(bob[0]);
			}
		});
	}

	/** imLogin starts the IM service, which the harness creates as the system would. */
	private void login(String[] user) throws Exception {
		XHApplication.imLogin(user[0], user[1], user[0]);
		mApp.waitForIMLogin();
		assertEquals(user[0], IMKernel.getLocalUser());
	}

	/** Sends as the app's own senders (FriendActivity, BuyGiftRunner) do. */
	private void send(XMessage xm, String to) throws Exception {
		xm.setUserId(to);
		xm.setFromType(XMessage.FROMTYPE_SINGLE);
		xm.setSendTime(System.currentTimeMillis());
		// fromSelf marks the message as outgoing; the user id is the recipient's, which is also
		// the chat id on the sender's side.
		xm.setFromSelf(true);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
		// The send is pushed only after the save and recent-chat steps, and its Event must end in
		// success.
		Event e = waitForEnd(mEventManager.pushEvent(EventCode.IM_SendMessage, xm));
		assertTrue(e.isSuccess());
	}

	private List<XMessage> waitForMessages(final String chatId, final int count) throws Exception {
		mApp.waitUntil(count + " messages", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The >= ends the poll as soon as count messages are stored; the assert that
				// follows then fails if more arrived.
				return MessageRunners.readMessages(chatId, null).size() >= count;
			}
		});
		List<XMessage> xms = MessageRunners.readMessages(chatId, null);
		assertEquals(count, xms.size());
		return xms;
	}

	private boolean allReadByOtherSide(String chatId) {
		List<XMessage> xms = MessageRunners.readMessages(chatId, null);
		for (XMessage xm : xms) {
			if (!((XHMessage) xm).isOtherSideReaded()) {
				return false;
			}
		}
		// With an empty list the loop finds nothing unread, so the size check stops that case from
		// passing; exactly three are expected.
		return xms.size() == 3;
	}

	private Event waitForEnd(final Event e) throws Exception {
		mApp.waitUntil("the end of event " + e.getEventCode(), new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The event counts as over once isEventRunning no longer reports this code with
				// these params. The same Event is returned so that callers can read isSuccess.
				return !mEventManager.isEventRunning(e.getEventCode(), e.getParams());
			}
		});
		return e;
	}
}
