/*
 * Drives the home page and profile screens end to end through AppHarness. It covers the user's own
 * page, HomePageActivity, and another user's page, OtherHomePageActivity, opened with an "id"
 * extra. Much of a home page sits inside rows of its list, so homeView asks the adapter for each
 * row before falling back to the activity. Tests often act as BOB first, then switchUser to ANN to
 * check what reached her. Requests are either awaited through nextEnd listeners or run directly
 * with runEvent to read what the backend answers. Device input such as gallery pictures, the
 * recorded file, touches, typed keys and Weibo login data is supplied through Robolectric shadows,
 * preferences and files.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FilePaths;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.xiangyu.activity.Around_TabActivity;
import com.garbenor.xiangyu.activity.EditNickActivity;
import com.garbenor.xiangyu.activity.EditPersonalInfoActivity;
import com.garbenor.xiangyu.activity.EditPrivacyInfoActivity;
import com.garbenor.xiangyu.activity.GiftActivity;
import com.garbenor.xiangyu.activity.HomePageActivity;
import com.garbenor.xiangyu.activity.MerchantDetailActivity;
import com.garbenor.xiangyu.activity.MerchantSignListActivity;
import com.garbenor.xiangyu.activity.MyVisitorActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.PersonalSignActivity;
import com.garbenor.xiangyu.activity.ReceiveGiftActivity;
import com.garbenor.xiangyu.activity.RecentlyActionActivity;
import com.garbenor.xiangyu.activity.RegistrationActivity;
import com.garbenor.xiangyu.activity.RemarkNameActivity;
import com.garbenor.xiangyu.activity.ScoreRuleActivity;
import com.garbenor.xiangyu.activity.UserFansListActivity;
import com.garbenor.xiangyu.activity.VoiceSignActivity;
import com.garbenor.xiangyu.activity.WebViewActivity;
import com.garbenor.xiangyu.activity.XHSingleChatActivity;
import com.garbenor.xiangyu.activity.XYGiftTabActivity;
import com.garbenor.xiangyu.model.HomePageBaseInfo;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import net.tsz.afinal.FinalBitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The home page and profile jobs, each from the app's start against the backend
 * stand-in, driven on the screens: Ann's own home page, and Bob as the other side (who visits,
 * follows, blocks, gives gifts, names her).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class HomePageJobsTest {

	/**
	 * Login names used to register and to log in; both users share PWD.
	 */
	private static final String ANN = "ann@test.example";
	private static final String BOB = "bob@test.example";
	private static final String PWD = "secret1";

	/**
	 * JUnit 4 creates a new test instance per test method, so each test has its own harness.
	 */
	private final AppHarness mApp = new AppHarness();
	/**
	 * Only the user id, index 0 of what addUser returns, is kept.
	 */
	private String mAnn;
	private String mBob;

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
		mAnn = mApp.addUser(ANN, PWD, "Ann")[0];
		mBob = mApp.addUser(BOB, PWD, "Bob")[0];
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	/** My home page: level and charm, the empty sections, where I am, my fields and tabs. */
	@Test
	public void myHomePage() throws Exception {
		// Set before login so the nearby request made later carries this location.
		mApp.setLocation(39.9042, 116.4074);
		mApp.logIn(ANN, PWD);
		// opening nearby sends where Ann is
		AppHarness.Condition sent = nextEnd(XHEventCode.HTTP_GetNearbyUserList);
		mApp.pressBack();
		mApp.openPlugin(Around_TabActivity.class);
		mApp.waitUntil("nearby loaded", sent);
		// a check-in at a merchant (sent when its screen opens) makes the merchant one Ann liked
		XHUtils.launchMerchantHomePage("1");
		MerchantDetailActivity merchant = mApp.waitForScreen(MerchantDetailActivity.class);
		mApp.waitForText(merchant, R.id.tvName, "Mount Tai Hot Pot");
		// Check-in goes through the sign list to the registration screen; waiting for tvTip shows
		// that screen has loaded.
		mApp.click(merchant, R.id.viewSign);
		mApp.clickText(mApp.waitForScreen(MerchantSignListActivity.class), R.string.registration);
		mApp.waitForView(mApp.waitForScreen(RegistrationActivity.class), R.id.tvTip);
		mApp.pressBack();
		// Opened after backing out of registration, so the home page loads after the check-in.
		HomePageActivity home = openMyHomePage();
		assertTrue(AppHarness.reads(home.findViewById(R.id.viewTitle), "Ann"));
		mApp.waitForText(home, R.id.tvGradeName, "Newcomer");
		waitForHomeText(home, R.id.tvCharm, "0/100");
		waitForHomeText(home, R.id.tvScore, "505/1000");
		assertEquals("Lv1", homeText(home, R.id.tvLevel));
		// The visitor label ends with the count and the people unit in brackets, here 0.
		assertEquals(home.getString(R.string.homepage_visitor) + "(0" + home.getString(R.string.people) + ")", homeText(home, R.id.visitor));
		assertEquals("(0" + home.getString(R.string.zhang) + ")", homeText(home, R.id.tvPhotoCount));
		assertTrue(homeView(home, R.id.tvEmptyVideo).isShown());
		assertEquals("(0" + home.getString(R.string.ge) + ")", homeText(home, R.id.tvGiftCount));
		assertEquals(home.getString(R.string.not_fill), homeText(home, R.id.tvProfession));
		assertEquals(home.getString(R.string.homepage_weibo_name_empty), homeText(home, R.id.tvWeiboName));
		// The map image is set only once the location has been loaded, so its drawable is polled.
		mApp.waitUntil("the map", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return ((ImageView) homeView(home, R.id.ivMap)).getDrawable() != null;
			}
		});
		// the second tab: the merchants Ann liked
		homeView(home, R.id.tvMyShare).performClick();
		mApp.pump();
		mApp.waitUntil("the merchant checked in at", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				View name = homeView(home, R.id.tvName);
				return name != null && ((TextView) name).getText().toString().contains("Mount Tai Hot Pot");
			}
		});
		// On the second tab the fengcai section is hidden.
		assertTrue(!homeView(home, R.id.viewMyFengcai).isShown());
	}

	/** Another's home page; the visit reaches her over IM and counts on her page. */
	@Test
	public void anotherUsersHomePage() throws Exception {
		mApp.logIn(BOB, PWD);
		OtherHomePageActivity home = openHomePageOf(mAnn);
		assertTrue(AppHarness.reads(home.findViewById(R.id.viewTitle), "Ann"));
		// With no signature set, the title shows the not-signed text.
		assertTrue(AppHarness.reads(home.findViewById(R.id.viewTitle), home.getString(R.string.toast_nosigned)));
		// Ann shows where she is only to those she follows
		assertTrue(homeView(home, R.id.tvMap).isShown());
		assertEquals(home.getString(R.string.homepage_weibo_name_other_empty), homeText(home, R.id.tvWeiboName));
		// the third tab: what she bought, nothing yet
		homeView(home, R.id.tvMyInfo).performClick();
		mApp.pump();
		waitForHomeText(home, R.id.tvNoConsume, home.getString(R.string.ta_no_like));

		mApp.switchUser(ANN, PWD);
		// BOB's visit reaches ANN as a notice that marks the recent-actions plugin "new".
		mApp.waitUntil("the visit notice", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return "new".equals(XHApplication.getAppPlugin(RecentlyActionActivity.class.getName()).getStatus());
			}
		});
		HomePageActivity mine = openMyHomePage();
		// Her visit count reads 1, and the visitor grid holds one entry.
		mApp.waitForText(mine, R.id.tvVisit, "1");
		assertEquals(1, ((AdapterView<?>) homeView(mine, R.id.gvVisitor)).getCount());
	}

	/** Bob follows Ann and stops, on her home page's heart; she sees him among her fans. */
	@Test
	public void followAndUnfollow() throws Exception {
		mApp.logIn(BOB, PWD);
		OtherHomePageActivity home = openHomePageOf(mAnn);
		// The fans label is followed by a newline and then the count.
		String fans = home.getString(R.string.fans) + "\n";
		waitForHomeText(home, R.id.tvFans, fans + "0");
		homeView(home, R.id.ivHeart).performClick();
		assertEquals(home.getString(R.string.toast_attention_success), mApp.waitForToast());
		assertEquals(fans + "1", homeText(home, R.id.tvFans));
		// After BOB follows, his view of ANN's page shows the left-half heart; unfollowing brings
		// back the dark heart.
		assertHeart(home, R.drawable.home_fans_left_heart);
		homeView(home, R.id.ivHeart).performClick();
		assertEquals(home.getString(R.string.toast_cancel_attention_success), mApp.waitForToast());
		assertEquals(fans + "0", homeText(home, R.id.tvFans));
		assertHeart(home, R.drawable.home_fans_dark_heart);
		// A third click follows again, so ANN ends with one fan; the toast is only awaited.
		homeView(home, R.id.ivHeart).performClick();
		mApp.waitForToast();

		mApp.switchUser(ANN, PWD);
		waitForHomeText(openMyHomePage(), R.id.tvFans, fans + "1");
		// on Bob's page, half a heart: he follows her, she does not follow him
		assertHeart(openHomePageOf(mBob), R.drawable.home_fans_right_heart);
	}

	/** Bob blocks Ann from her home page's menu; then she can't follow him. */
	@Test
	public void blockAUser() throws Exception {
		mApp.logIn(BOB, PWD);
		OtherHomePageActivity home = openHomePageOf(mAnn);
		mApp.click(home, R.id.tvMore);
		// The more menu offers the blacklist item, and the confirm dialog is answered yes.
		mApp.chooseMenuItem(R.string.homepage_menu_add_blacklist);
		mApp.answerDialog(true);
		assertEquals(home.getString(R.string.toast_add_blacklist_success), mApp.waitForToast());

		mApp.switchUser(ANN, PWD);
		OtherHomePageActivity his = openHomePageOf(mBob);
		homeView(his, R.id.ivHeart).performClick();
		// Once BOB has blocked her, ANN's follow attempt is refused with the blacklist toast.
		assertEquals(his.getString(R.string.toast_attention_black), mApp.waitForToast());
	}

	/** A new nick and a profession; back asks to save; the home page shows them. */
	@Test
	public void editTheBasicProfile() throws Exception {
		mApp.logIn(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		mApp.clickText(home, R.string.edit);
		EditPersonalInfoActivity info = mApp.waitForScreen(EditPersonalInfoActivity.class);
		// Waiting for the not-filled profession shows the edit screen has loaded its data.
		mApp.waitForText(info, R.id.tvProfession, info.getString(R.string.not_fill));
		mApp.click(info, R.id.viewNick);
		EditNickActivity nick = mApp.waitForScreen(EditNickActivity.class);
		mApp.type(nick, R.id.et, "Annie");
		mApp.clickText(nick, R.string.finish);
		// The nick screen returns to the same edit screen, which shows the new nick.
		mApp.waitForText(mApp.waitForScreen(EditPersonalInfoActivity.class), R.id.tvNick, "Annie");
		mApp.click(info, R.id.viewProfession);
		mApp.chooseMenuItem("Finance");
		// Picking from the menu updates the field at once, before anything is saved.
		assertEquals("Finance", ((TextView) info.findViewById(R.id.tvProfession)).getText().toString());
		// Backing out with unsaved changes asks whether to save; yes saves and shows the success
		// toast.
		mApp.pressBack();
		mApp.answerDialog(true);
		assertEquals(info.getString(R.string.toast_save_success), mApp.waitForToast());
		mApp.waitForScreen(HomePageActivity.class);
		waitForHomeText(home, R.id.tvProfession, "Finance");
		// The title reads the new nick only after the home page reloads, so it is polled.
		mApp.waitUntil("the new nick", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return AppHarness.reads(home.findViewById(R.id.viewTitle), "Annie");
			}
		});
	}

	/** The private details: drinking, saved, then read back. */
	@Test
	public void editThePrivateDetails() throws Exception {
		mApp.logIn(ANN, PWD);
		mApp.clickText(openMyHomePage(), R.string.edit);
		mApp.click(mApp.waitForScreen(EditPersonalInfoActivity.class), R.id.btnPersonalPrivacy);
		EditPrivacyInfoActivity privacy = mApp.waitForScreen(EditPrivacyInfoActivity.class);
		// Waiting for not-filled shows the privacy screen has loaded.
		mApp.waitForText(privacy, R.id.tvWine, privacy.getString(R.string.not_fill));
		mApp.click(privacy, R.id.viewWine);
		mApp.chooseMenuItem("Socially");
		// Saving returns to the personal info screen. Reopening privacy must then read the choice
		// back as Socially.
		mApp.clickText(privacy, R.string.save);
		assertEquals(privacy.getString(R.string.toast_save_success), mApp.waitForToast());
		mApp.click(mApp.waitForScreen(EditPersonalInfoActivity.class), R.id.btnPersonalPrivacy);
		mApp.waitForText(mApp.waitForScreen(EditPrivacyInfoActivity.class), R.id.tvWine, "Socially");
	}

	/** A text signature shows under my name. */
	@Test
	public void setTheSignature() throws Exception {
		mApp.logIn(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		mApp.click(home, R.id.tvSign);
		PersonalSignActivity sign = mApp.waitForScreen(PersonalSignActivity.class);
		// Keys are appended one by one rather than set at once, so the field's filters and
		// watchers act on each character.
		typeKeys(sign, R.id.et, "Out for coffee");
		mApp.click(sign, R.id.ivOK);
		mApp.waitForScreen(HomePageActivity.class);
		// The saved signature shows in the title.
		assertTrue(AppHarness.reads(home.findViewById(R.id.viewTitle), "Out for coffee"));
	}

	/** A signature over 15 characters: the editor takes the first 15 and no more. */
	@Test
	public void aSignatureOverTheLimitIsCut() throws Exception {
		mApp.logIn(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		mApp.click(home, R.id.tvSign);
		PersonalSignActivity sign = mApp.waitForScreen(PersonalSignActivity.class);
		// The text is 26 characters, and each append is cut by the editor's 15-character limit.
		// That keeps "Coffee by the l", and the counter reads 15/15.
		typeKeys(sign, R.id.et, "Coffee by the lake at noon");
		assertEquals("15/15", ((TextView) sign.findViewById(R.id.tvNum)).getText().toString());
		mApp.click(sign, R.id.ivOK);
		mApp.waitForScreen(HomePageActivity.class);
		assertTrue(AppHarness.reads(home.findViewById(R.id.viewTitle), "Coffee by the l"));
	}

	/** A voice signature recorded and saved; Bob's device fetches it and plays it. */
	@Test
	public void recordAVoiceSignature() throws Exception {
		mApp.logIn(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		// Without a voice signature the voice icon is hidden.
		assertTrue(!homeView(home, R.id.ivVoice).isShown());
		mApp.click(home, R.id.tvVoiceSign);
		VoiceSignActivity voice = mApp.waitForScreen(VoiceSignActivity.class);
		// held for two seconds; what the microphone heard is the device's part
		byte[] sound = { 0, 0, 0, 28, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ' };
		View record = voice.findViewById(R.id.tvRecord);
		// Pressing starts the recording. idleFor moves the main looper's clock two seconds on, so
		// the hold lasts two seconds. The bytes are written to voice.aac in the external cache
		// before release, so the saved file has known contents.
		touch(record, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Files.write(new File(SystemUtils.getExternalCachePath(voice), "voice.aac").toPath(), sound);
		touch(record, MotionEvent.ACTION_UP);
		mApp.clickText(voice, R.string.save);
		mApp.waitForScreen(HomePageActivity.class);
		// After saving, the home page shows the voice icon.
		mApp.waitForView(home, R.id.ivVoice);

		mApp.switchUser(BOB, PWD);
		// Bob's device has none of Ann's files
		deleteAll(new File(FilePaths.getUrlFileCachePath(null)));
		OtherHomePageActivity hers = openHomePageOf(mAnn);
		mApp.waitForView(hers, R.id.ivVoice);
		String url = soundUrl();
		// The local path the file at the URL is cached under, which playback reads.
		String cached = FilePaths.getUrlFileCachePath(url);
		// ShadowMediaPlayer can prepare only data sources it has media info for; this gives the
		// cached path a 2000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(2000, 0));
		homeView(hers, R.id.ivVoice).performClick();
		mApp.waitUntil("the voice playing", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// While playing, the voice icon shows an AnimationDrawable.
				return ((ImageView) homeView(hers, R.id.ivVoice)).getDrawable() instanceof AnimationDrawable;
			}
		});
		// The fetched file holds exactly the bytes that were recorded.
		assertArrayEquals(sound, Files.readAllBytes(new File(cached).toPath()));
	}

	/** A new avatar from the gallery, through an album photo; the header shows it. */
	@Test
	public void changeMyAvatar() throws Exception {
		mApp.logIn(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		mApp.click(home, R.id.tvChangeAvatar);
		// The click sends a picking intent. receiveResult answers it with RESULT_OK and the
		// picture's file URI, as the gallery would.
		shadowOf(home).receiveResult(mApp.waitForIntentOut(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		mApp.pump();
		// The new avatar also adds a photo to the album, so the count becomes 1.
		waitForHomeText(home, R.id.tvPhotoCount, "(1" + home.getString(R.string.zhang) + ")");
		final ImageView avatar = (ImageView) home.findViewById(R.id.ivAvatar);
		mApp.waitUntil("a loaded avatar", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// getCreatedFromResId is -1 for a drawable not built from a resource, so the
				// placeholder has been replaced by a loaded bitmap.
				return shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1;
			}
		});
		// the picture of the album's new photo
		String pic = baseInfo(mAnn).getPicUrl();
		assertTrue(pic.length() > 0);
		// The avatar shows the very bitmap FinalBitmap cached under the picture's URL.
		assertEquals(FinalBitmap.create(home).getBitmapFromCache(pic), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	/** Ann's fans, from her home page's fans count; a fan's avatar opens his home page. */
	@Test
	public void seeMyFans() throws Exception {
		mApp.logIn(BOB, PWD);
		// BOB follows ANN from her page; waiting for the toast shows the follow has finished
		// before the switch.
		homeView(openHomePageOf(mAnn), R.id.ivHeart).performClick();
		mApp.waitForToast();

		mApp.switchUser(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		// Her fans count reads 1.
		waitForHomeText(home, R.id.tvFans, home.getString(R.string.fans) + "\n1");
		homeView(home, R.id.tvFans).performClick();
		mApp.pump();
		UserFansListActivity fans = mApp.waitForScreen(UserFansListActivity.class);
		mApp.waitForRow(fans, R.id.lv, "Bob");
		View row = AppHarness.row(fans, R.id.lv, "Bob");
		row.findViewById(R.id.ivAvatar).performClick();
		mApp.pump();
		// The fan's avatar opens his page with his id.
		assertEquals(mBob, mApp.waitForScreen(OtherHomePageActivity.class).getIntent().getStringExtra("id"));
	}

	/** Ann's visitors: Bob, who opened her home page; she deletes him from the list. */
	@Test
	public void seeAndDeleteMyVisitors() throws Exception {
		mApp.logIn(BOB, PWD);
		// Opening her page is the visit itself.
		openHomePageOf(mAnn);

		mApp.switchUser(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		mApp.waitForText(home, R.id.tvVisit, "1");
		homeView(home, R.id.viewVisitor).performClick();
		mApp.pump();
		MyVisitorActivity visitors = mApp.waitForScreen(MyVisitorActivity.class);
		mApp.waitUntil("Bob among the visitors", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// visitorCells counts the cells laid out in the list, so it reaches 1 once BOB
				// shows.
				return visitorCells(visitors) == 1;
			}
		});
		// Edit mode shows each cell's delete button; cell returns the first cell, BOB's.
		mApp.clickText(visitors, R.string.edit);
		cell(visitors).findViewById(R.id.btnDelete).performClick();
		mApp.pump();
		mApp.waitUntil("no visitors", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return visitorCells(visitors) == 0;
			}
		});
		mApp.pressBack();
		mApp.waitForScreen(HomePageActivity.class);
		// Back on the home page, the visitor grid is already empty.
		assertEquals(0, ((AdapterView<?>) homeView(home, R.id.gvVisitor)).getCount());
		// pulled down, the page has none either
		((PulldownableListView) home.findViewById(R.id.lv)).startRun();
		mApp.waitForText(home, R.id.tvVisit, "0");
	}

	/** The level rules, from the level area. */
	@Test
	public void seeTheLevelRules() throws Exception {
		mApp.logIn(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		homeView(home, R.id.viewLevelClick).performClick();
		mApp.pump();
		ScoreRuleActivity rules = mApp.waitForScreen(ScoreRuleActivity.class);
		// The rules screen opened from the level area is titled with the level info.
		assertTrue(AppHarness.reads(rules.findViewById(R.id.viewTitle), rules.getString(R.string.level_info)));
		mApp.waitUntil("the rules", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The text loads later; "Lv2 Regular: from 1000 points" is one line the rules must
				// contain.
				return ((TextView) rules.findViewById(R.id.tv)).getText().toString().contains("Lv2 Regular: from 1000 points");
			}
		});
	}

	/** Bob gives Ann a rose from her home page; she sees it, its sender and charm. */
	@Test
	public void seeTheGiftsIReceived() throws Exception {
		mApp.logIn(BOB, PWD);
		OtherHomePageActivity hers = openHomePageOf(mAnn);
		// the bar's "gift" (the gift section's title has the same id)
		((View) hers.findViewById(R.id.tvChat).getParent()).findViewById(R.id.tvGift).performClick();
		mApp.pump();
		final XYGiftTabActivity tabs = mApp.waitForScreen(XYGiftTabActivity.class);
		// The gift list is a page hosted inside the tabs, found by class in the window's views.
		mApp.waitUntil("the gifts' page", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return AppHarness.page(tabs.getWindow().getDecorView(), GiftActivity.class) != null;
			}
		});
		GiftActivity gifts = AppHarness.page(tabs.getWindow().getDecorView(), GiftActivity.class);
		mApp.waitForRow(gifts, R.id.lv, "Rose");
		// clickIn climbs from the text to its clickable ancestor, which is what handles the tap in
		// the row.
		clickIn(AppHarness.row(gifts, R.id.lv, "Rose"), "Rose");
		mApp.answerDialog(true);
		assertEquals(gifts.getString(R.string.toast_send_success), mApp.waitForToast());

		mApp.switchUser(ANN, PWD);
		HomePageActivity home = openMyHomePage();
		waitForHomeText(home, R.id.tvGiftCount, "(1" + home.getString(R.string.ge) + ")");
		homeView(home, R.id.viewGifts).performClick();
		mApp.pump();
		ReceiveGiftActivity received = mApp.waitForScreen(ReceiveGiftActivity.class);
		mApp.waitForRow(received, R.id.lv, "Rose");
		clickIn(AppHarness.row(received, R.id.lv, "Rose"), "Rose");
		// The gift's details open in a popup window, taken from the application shadow as the
		// latest shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(received.getString(R.string.gift_sender_with_colon) + "Bob",
				((TextView) popup.getContentView().findViewById(R.id.tvName)).getText().toString());
		// The popup names the sender, and the charm label reads +5 for the rose.
		assertEquals(received.getString(R.string.charm_with_colon) + "+5",
				((TextView) popup.getContentView().findViewById(R.id.tvCharm)).getText().toString());
	}

	/** No Weibo yet: my page binds the one the device signs in with, then opens its page. */
	@Test
	public void bindAndOpenMyWeibo() throws Exception {
		mApp.logIn(ANN, PWD);
		// Writes Weibo account data to the preferences the share library keeps for SinaWeibo, so
		// binding finds an account already signed in.
		RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_" + SinaWeibo.NAME, 0).edit().putString("userId", "5001")
				.putString("name", "ann_w").putString("description", "Lakes and coffee").putString("profile_url", "annw").commit();
		HomePageActivity home = openMyHomePage();
		// The listener is registered before the click, so the bind request's end is caught.
		AppHarness.Condition bound = nextEnd(XHEventCode.HTTP_BindThird);
		homeView(home, R.id.viewWeibo).performClick();
		mApp.waitUntil("the Weibo bound", bound);
		// pulled down, the page shows the Weibo bound
		((PulldownableListView) home.findViewById(R.id.lv)).startRun();
		waitForHomeText(home, R.id.tvWeiboName, "ann_w");
		assertEquals("Lakes and coffee", homeText(home, R.id.tvWeiboInfo));
		homeView(home, R.id.viewWeibo).performClick();
		mApp.pump();
		WebViewActivity web = mApp.waitForScreen(WebViewActivity.class);
		// The page URL is built from the stored profile_url, "annw".
		assertEquals("http://weibo.com/annw", web.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
		assertTrue(AppHarness.reads(web.findViewById(R.id.viewTitle), home.getString(R.string.my_weibo_homepage)));
	}

	/** Bob names Ann "Annie" from the chat's "more"; her pages read it for him. */
	@Test
	public void giveARemarkName() throws Exception {
		mApp.logIn(BOB, PWD);
		OtherHomePageActivity hers = openHomePageOf(mAnn);
		mApp.click(hers, R.id.tvChat);
		XHSingleChatActivity chat = mApp.waitForScreen(XHSingleChatActivity.class);
		// The more button is an image in the title; it is found by its drawable.
		clickImage(chat.findViewById(R.id.viewTitle), R.drawable.navbar_icon_more);
		mApp.click(chat, R.id.tvRemarkName);
		RemarkNameActivity remark = mApp.waitForScreen(RemarkNameActivity.class);
		// The remark screen shows the current name, Ann, before editing.
		mApp.waitForText(remark, R.id.tvName, "Ann");
		mApp.type(remark, R.id.et, "Annie");
		mApp.clickText(remark, R.string.save);
		mApp.waitForScreen(XHSingleChatActivity.class);
		mApp.pressBack();
		// Opening her page again for BOB; its visitor list's title must use the remark name.
		OtherHomePageActivity again = openHomePageOf(mAnn);
		homeView(again, R.id.viewVisitor).performClick();
		mApp.pump();
		MyVisitorActivity visitors = mApp.waitForScreen(MyVisitorActivity.class);
		assertTrue(AppHarness.reads(visitors.findViewById(R.id.viewTitle), visitors.getString(R.string.who_visitor, "Annie")));
	}

	/** Listens for the next end of an event of the code; the condition holds once it came. */
	private static AppHarness.Condition nextEnd(int eventCode) {
		// A one-element array lets the listener set a flag that the returned condition reads.
		final boolean[] ended = new boolean[1];
		AndroidEventManager.getInstance().addEventListener(eventCode, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				// The flag is set by any run of the event code that ends after this call, whether
				// it succeeded or not.
				ended[0] = true;
			}
		}, true);
		return new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return ended[0];
			}
		};
	}

	/** Opens my home page as the app's group launch does; returns it once loaded. */
	private HomePageActivity openMyHomePage() throws Exception {
		// Launched with no extras, as the user's own page.
		HomePageActivity home = mApp.launchInMain(HomePageActivity.class, null);
		waitForLoad(home);
		return home;
	}

	/** Opens the user's home page as the lists that show users do; returns it once loaded. */
	private OtherHomePageActivity openHomePageOf(String uid) throws Exception {
		Bundle b = new Bundle();
		b.putString("id", uid);
		OtherHomePageActivity home = mApp.launchInMain(OtherHomePageActivity.class, b);
		waitForLoad(home);
		return home;
	}

	/**
	 * Both home page kinds count as loaded once the level text isn't empty.
	 */
	private void waitForLoad(final Activity home) throws Exception {
		mApp.waitUntil("the home page loaded", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return homeText(home, R.id.tvLevel).length() > 0;
			}
		});
	}

	/** The view in the home page's list rows or around them. */
	private static View homeView(Activity home, int viewId) {
		ListView lv = (ListView) home.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			View v = row == null ? null : row.findViewById(viewId);
			if (v != null) {
				return v;
			}
		}
		return home.findViewById(viewId);
	}

	private static String homeText(Activity home, int viewId) {
		// Throws if the view is missing or isn't a TextView, and the test fails there.
		return ((TextView) homeView(home, viewId)).getText().toString();
	}

	private void waitForHomeText(final Activity home, final int viewId, final String text) throws Exception {
		// The failure message names the view by its resource entry name and the text awaited.
		mApp.waitUntil(home.getResources().getResourceEntryName(viewId) + " reading " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return text.equals(homeText(home, viewId));
			}
		});
	}

	private static void assertHeart(Activity home, int drawableId) {
		ImageView heart = (ImageView) homeView(home, R.id.ivHeart);
		// Compares the resource the heart's drawable was created from.
		assertEquals(drawableId, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	/** Types the text key by key, as a keyboard does into the field's text. */
	private void typeKeys(Activity a, int editTextId, String text) {
		// Editable.append runs the field's input filters on each character, as keystrokes do; the
		// 15-character limit relies on this.
		Editable e = ((EditText) a.findViewById(editTextId)).getText();
		for (char c : text.toCharArray()) {
			e.append(c);
		}
		mApp.pump();
	}

	private void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down and up are sent at the same point, (10, 10). The event is recycled after dispatch,
		// and pump runs what the touch posted.
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		mApp.pump();
	}

	/** The voice signature's address on Ann's home page, as the stand-in answers it. */
	private String soundUrl() throws Exception {
		// Runs the fengcai request directly; its first return value holds the voice file's URL,
		// which must be present.
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetHomePageFengcai, mAnn);
		assertTrue(e.isSuccess());
		String url = ((com.garbenor.xiangyu.model.Fengcai) e.getReturnParamAtIndex(0)).getSound();
		assertNotNull(url);
		return url;
	}

	/** The user's name and avatar, as the stand-in answers them. */
	private static HomePageBaseInfo baseInfo(String uid) {
		// The success of the event isn't checked; a missing answer fails at the cast or at the
		// caller.
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetHomePageBaseInfo, uid);
		return (HomePageBaseInfo) e.getReturnParamAtIndex(0);
	}

	private static void deleteAll(File f) {
		// Deletes depth first, children before their directory. listFiles returns null for a plain
		// or missing file, so then only f itself is deleted.
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteAll(child);
			}
		}
		f.delete();
	}

	/** A picture the device holds. */
	private static File picture() throws Exception {
		// The nanoTime suffix gives each call a new file name. The image is a single-colour 64 x
		// 48 JPEG written to the app's cache.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(0x9C, 0x3A, 0x5A));
		g.fillRect(0, 0, 64, 48);
		ImageIO.write(image, "jpg", picture);
		return picture;
	}

	/** The visitors shown in the grid's rows. */
	private static int visitorCells(Activity visitors) {
		ListView lv = AppHarness.list(visitors, R.id.lv);
		int n = 0;
		// Looks only at the laid-out child rows; each row's cells count when they hold a delete
		// button and are visible, so hidden cells in a part-filled row are skipped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (row instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
					if (((ViewGroup) row).getChildAt(j).findViewById(R.id.btnDelete) != null
							&& ((ViewGroup) row).getChildAt(j).getVisibility() == View.VISIBLE) {
						n++;
					}
				}
			}
		}
		return n;
	}

	/** The first visitor's cell. */
	private static View cell(Activity visitors) {
		ListView lv = AppHarness.list(visitors, R.id.lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Returns the parent of the first delete button found, which is that visitor's cell;
			// it fails the test when there is none.
			View v = lv.getChildAt(i).findViewById(R.id.btnDelete);
			if (v != null) {
				return (View) v.getParent();
			}
		}
		throw new AssertionError("no visitor");
	}

	/** Clicks the clickable view around the one in v that reads the text. */
	private void clickIn(View v, String text) {
		// Climbs from the view reading the text to the nearest clickable ancestor, stopping at v,
		// which is clicked even when it isn't clickable.
		View clicked = AppHarness.find(v, text);
		while (clicked != v && !clicked.isClickable()) {
			clicked = (View) clicked.getParent();
		}
		clicked.performClick();
		mApp.pump();
	}

	/** Clicks the image view in v that shows the drawable. */
	private void clickImage(View v, int drawableId) {
		// Clicks every image view in the tree whose drawable came from the resource, not just the
		// first, and searches on after each match.
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawableId) {
			v.performClick();
			mApp.pump();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickImage(((ViewGroup) v).getChildAt(i), drawableId);
			}
		}
	}
}
