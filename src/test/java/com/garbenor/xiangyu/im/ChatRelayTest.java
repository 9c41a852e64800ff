package com.garbenor.xiangyu.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.standin.Backend;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.im.ui.GiftSendPlugin;
import com.garbenor.xiangyu.model.Gift;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Two users logged in with XHApplication.imLogin, one after the other, chat through the relay
 * (which keeps messages for users that are offline).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class ChatRelayTest {

	private final AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		XHApplication.imStop();
		Backend.stop();
	}

	@Test
	public void textGiftAndPhotoArriveUnreadAndTheReceiptMarksThemRead() throws Exception {
		String[] alice = register("alice@test.example", "Alice");
		String[] bob = register("bob@test.example", "Bob");

		login(alice);
		XMessage text = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		text.setContent("Hello Bob");
		send(text, bob[0]);
		Gift rose = new Gift("7");
		rose.setName("Rose");
		rose.setScore("10");
		rose.setCharm("5");
		send(GiftSendPlugin.createXMessage(rose), bob[0]);
		XMessage photo = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_PHOTO);
		File file = new File(photo.getPhotoFilePath());
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		send(photo, bob[0]);
		XHApplication.imStop();

		login(bob);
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
		waitForEnd(mEventManager.pushEvent(XHEventCode.IM_Msg_Receipt, alice[0], received.get(2).getId()));
		XHApplication.imStop();

		login(alice);
		for (int i = 0; i < 500 && !allReadByOtherSide(bob[0]); i++) {
			idle();
		}
		assertTrue(allReadByOtherSide(bob[0]));
	}

	/** Registers through the app's runner; returns the IM login and password. */
	private String[] register(String email, String name) throws Exception {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("type", "1");
		values.put("loginuser", email + "-" + Encrypter.encryptBySHA1(email + XHApplication.KEY_HTTP));
		values.put("password", Encrypter.encryptByMD5("secret1"));
		values.put("name", name);
		Event e = mEventManager.runEvent(XHEventCode.HTTP_NormalRegister, values);
		assertTrue(e.isSuccess());
		return new String[] { (String) e.getReturnParamAtIndex(0), (String) e.getReturnParamAtIndex(1) };
	}

	/** imLogin starts the IM service; Robolectric creates the service that was started. */
	private void login(String[] user) throws Exception {
		final boolean[] loggedIn = new boolean[1];
		mEventManager.addEventListener(EventCode.IM_Login, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				loggedIn[0] = event.isSuccess();
			}
		}, true);
		XHApplication.imLogin(user[0], user[1], user[0]);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(XHIMSystem.class, intent).create().startCommand(0, 1);
		for (int i = 0; i < 500 && !loggedIn[0]; i++) {
			idle();
		}
		assertTrue(loggedIn[0]);
		assertEquals(user[0], IMKernel.getLocalUser());
	}

	/** Sends as the app's own senders (FriendActivity, BuyGiftRunner) do. */
	private void send(XMessage xm, String to) throws Exception {
		xm.setUserId(to);
		xm.setFromType(XMessage.FROMTYPE_SINGLE);
		xm.setSendTime(System.currentTimeMillis());
		xm.setFromSelf(true);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
		Event e = waitForEnd(mEventManager.pushEvent(EventCode.IM_SendMessage, xm));
		assertTrue(e.isSuccess());
	}

	private List<XMessage> waitForMessages(String chatId, int count) throws Exception {
		List<XMessage> xms = MessageRunners.readMessages(chatId, null);
		for (int i = 0; i < 500 && xms.size() < count; i++) {
			idle();
			xms = MessageRunners.readMessages(chatId, null);
		}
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
		return xms.size() == 3;
	}

	private Event waitForEnd(Event e) throws Exception {
		for (int i = 0; i < 500 && mEventManager.isEventRunning(e.getEventCode(), e.getParams()); i++) {
			idle();
		}
		return e;
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
