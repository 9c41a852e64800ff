/*
 * Drives the social flows end to end under Robolectric with three registered users: friends,
 * following, fans, the blacklist, recent actions, merchant sharing and share forwarding. setUp
 * registers all three and fixes the device's place. Each test then moves between users with as():
 * it creates state by running backend events through AndroidEventManager and checks the result on
 * the screens. The row helpers find list children by their shown text and scroll when needed.
 * waitForRows compares sorted texts, because rows of the same second arrive in any order. Screen
 * helpers start from the menu, so a user must be logged in through as() or follow() first.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.FilePaths;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.xiangyu.activity.AttentionActivity;
import com.garbenor.xiangyu.activity.BlackListActivity;
import com.garbenor.xiangyu.activity.FMListModeActivity;
import com.garbenor.xiangyu.activity.FansListActivity;
import com.garbenor.xiangyu.activity.FindMerchantActivity;
import com.garbenor.xiangyu.activity.FriendActivity;
import com.garbenor.xiangyu.activity.GroupPurchaseDetailActivity;
import com.garbenor.xiangyu.activity.HotAlbumActivity;
import com.garbenor.xiangyu.activity.InputNameActivity;
import com.garbenor.xiangyu.activity.MerchantActionActivity;
import com.garbenor.xiangyu.activity.MerchantCommentsListActivity;
import com.garbenor.xiangyu.activity.MerchantCommentsReplyActivity;
import com.garbenor.xiangyu.activity.MerchantDetailActivity;
import com.garbenor.xiangyu.activity.MerchantPhotoDetailActivity;
import com.garbenor.xiangyu.activity.MyFriendTabActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.PersonActionActivity;
import com.garbenor.xiangyu.activity.PhotoDetailActivity;
import com.garbenor.xiangyu.activity.RecentlyActionActivity;
import com.garbenor.xiangyu.activity.RegistrationActivity;
import com.garbenor.xiangyu.activity.ShareCommentReplyActivity;
import com.garbenor.xiangyu.activity.ShareShareActivity;
import com.garbenor.xiangyu.activity.XHSingleChatActivity;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.MyFriend;
import com.garbenor.xiangyu.model.Share;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
	/**
	 * One password for all three users, used by every login and user switch.
	 */
	private static final String PWD = "secret1";

	private final AppHarness mApp = new AppHarness();
	/**
	 * The users' backend ids, used as event arguments and compared with the id extras screens
	 * receive.
	 */
	private String mAnn;
	private String mBob;
	private String mCat;

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
		// addUser returns an array whose first element is the new user's id.
		mAnn = mApp.addUser(ANN, PWD, "Ann")[0];
		mBob = mApp.addUser(BOB, PWD, "Bob")[0];
		mCat = mApp.addUser(CAT, PWD, "Cat")[0];
		// the device is in Tai'an, by the merchants of the stand-in's data file
		mApp.setAddress("山东省", "泰安市", null, null);
		// The position is set before anyone logs in, so the first finder of each login finds the
		// expected city.
		mApp.setLocation(36.1945, 117.0900);
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void friendsFilterByNameAndOpenTheChatOrTheHomePage() throws Exception {
		// Both others follow Ann and Ann follows both back, so both appear in her friends list;
		// follow leaves Ann logged in.
		follow(BOB, mAnn);
		follow(CAT, mAnn);
		follow(ANN, mBob, mCat);
		FriendActivity friends = openTab(R.string.friend, FriendActivity.class);
		waitForRows(friends, "[Bob, Cat]");
		// "ca" keeps Cat, whose name starts with a capital, so the filter ignores case; an empty
		// search restores both.
		mApp.type(friends, R.id.etSearch, "ca");
		waitForRows(friends, "[Cat]");
		mApp.type(friends, R.id.etSearch, "");
		// The avatar opens the friend's home page, while the row itself opens the chat.
		clickAvatar(friends, "Cat");
		assertEquals(mCat, mApp.waitForScreen(OtherHomePageActivity.class).getIntent().getStringExtra("id"));
		mApp.pressBack();
		clickRow(mApp.waitForShown(FriendActivity.class), "Bob");
		assertEquals(mBob, mApp.waitForScreen(XHSingleChatActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void aMerchantSharedWithAFriendIsSentAsACardAndShownInTheChat() throws Exception {
		follow(BOB, mAnn);
		follow(ANN, mBob);
		MerchantDetailActivity detail = openMerchant("Mount Tai Hot Pot");
		// The title's right button opens the share dialog, whose friend option opens the friends
		// list to choose from.
		clickTitleImage(detail);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_friend).performClick();
		mApp.pump();
		clickRow(mApp.waitForScreen(FriendActivity.class), "Bob");
		assertEquals(mBob, mApp.waitForScreen(XHSingleChatActivity.class).getIntent().getStringExtra("id"));
		// The first message stored for the conversation with Bob is the card just sent.
		XHMessage sent = (XHMessage) MessageRunners.readMessages(mBob, null).get(0);
		String text = sent.getContent();
		// Only the start is fixed; the message goes on with the merchant's phone.
		assertTrue(text, text.startsWith("Check out Mount Tai Hot Pot, address: 12 Daizong Street(Dai Temple), phone: "));
		assertTrue(shows(mApp.current().getWindow().getDecorView(), text));

		// As Bob, the card arrives in his conversation with Ann, which holds it as its one
		// message.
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
		assertEquals("http://admin.example/art/hotpot.png", card.getUrl());
		// the merchant's card: it opens the merchant's page
		assertEquals(4, card.getImgTextSubType());
		// The event value is the merchant's id; "1" is Mount Tai Hot Pot, as the id extras
		// elsewhere show.
		assertEquals("1", card.getImgTextEventValue());
	}

	@Test
	public void followingListsTheMerchantsAndUsersFollowedAndOpensTheChatOrTheMerchant() throws Exception {
		follow(ANN, mBob, mCat);
		followMerchants("Mount Tai Hot Pot", "Daimiao Noodles");
		final AttentionActivity following = openTab(R.string.attention, AttentionActivity.class);
		// names() reads adapter items, so rows scrolled out of sight count too; followed merchants
		// are MyFriend items as well.
		mApp.waitUntil("four followed", () -> names(following).size() == 4);
		// the merchants' section, then the people's
		List<String> names = names(following);
		// The order inside each section is not fixed, so each half is sorted on its own before the
		// whole list is compared.
		Collections.sort(names.subList(0, 2));
		Collections.sort(names.subList(2, 4));
		assertEquals("[Daimiao Noodles, Mount Tai Hot Pot, Bob, Cat]", names.toString());
		// a merchant not bound to a user is not chatted with; its avatar opens its page
		clickRow(following, "Daimiao Noodles");
		assertEquals(following.getString(R.string.toast_merchant_no_chat), mApp.waitForToast());
		clickAvatar(following, "Daimiao Noodles");
		// "2" is Daimiao Noodles' merchant id.
		assertEquals("2", mApp.waitForScreen(MerchantDetailActivity.class).getIntent().getStringExtra("id"));
		mApp.pressBack();
		clickRow(mApp.waitForShown(AttentionActivity.class), "Cat");
		assertEquals(mCat, mApp.waitForScreen(XHSingleChatActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void newFansShowOnTheMenuUntilTheFansListIsSeen() throws Exception {
		follow(BOB, mAnn);
		follow(CAT, mAnn);
		as(ANN);
		// Two new followers set the friends plugin's status to "new"; opening the fans list sets
		// it to "0".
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
		// Cat is blacklisted through the runner, so the list later holds both her and Bob.
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_AddBlackList, mCat).isSuccess());
		// Bob's home page opens directly inside the main screen with his id as the extra.
		final OtherHomePageActivity home = mApp.launchInMain(OtherHomePageActivity.class, id(mBob));
		// "more" opens its menu once the home page has loaded
		mApp.waitUntil("the home page's menu", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// When the menu is not yet showing, the condition itself taps "more" again, so the
				// tap repeats on each poll until the page has loaded.
				AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
				if (menu != null && menu.isShowing()) {
					return true;
				}
				home.findViewById(R.id.tvMore).performClick();
				return false;
			}
		});
		// Blacklisting asks for confirmation before the success toast.
		mApp.chooseMenuItem(R.string.homepage_menu_add_blacklist);
		mApp.answerDialog(true);
		assertEquals(home.getString(R.string.toast_add_blacklist_success), mApp.waitForToast());
		mApp.pressBack();
		BlackListActivity black = openTab(R.string.blacklist, BlackListActivity.class);
		waitForRows(black, "[Bob, Cat]");
		// The remove button in Bob's row asks for confirmation; afterwards only Cat remains on
		// screen and in the backend's list.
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
		// Ann follows both, Bob adds a photo, then Cat follows Bob; both actions are told to Ann
		// as their follower.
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
		// The person actions page is the recent actions screen's default page.
		PersonActionActivity actions = mApp.waitForPage(PersonActionActivity.class);
		// Bob's photo and Cat's follow, of the same second or so
		mApp.waitUntil("the actions", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Exactly two rows must show, one for each action, whatever their order.
				return rows(actions, R.id.action).size() == 2 && row(actions, "uploaded a photo") != null
						&& row(actions, "followed someone") != null;
			}
		});
		assertTrue(shows(row(actions, "uploaded a photo"), "Bob"));
		assertTrue(shows(row(actions, "followed someone"), "Cat"));
		// Seeing the page clears its red dot and sets the plugin's status back to "0".
		assertEquals(View.GONE, recent.findViewById(R.id.ivDot1).getVisibility());
		assertEquals("0", XHApplication.getAppPlugin(RecentlyActionActivity.class.getName()).getStatus());
		// A photo action opens the album of the user who uploaded it.
		clickRow(actions, "uploaded a photo");
		HotAlbumActivity album = mApp.waitForScreen(HotAlbumActivity.class);
		assertEquals(mBob, album.getIntent().getStringExtra("uid"));
	}

	@Test
	public void friendsReviewsOpenTheMerchantAndRepliesItsReviews() throws Exception {
		as(BOB);
		MerchantDetailActivity detail = openMerchant("Mount Tai Hot Pot");
		mApp.click(detail, R.id.tvComments);
		RegistrationActivity review = mApp.waitForScreen(RegistrationActivity.class);
		((RatingBar) review.findViewById(R.id.rb)).setRating(4);
		mApp.click(review, R.id.tvTaste4);
		mApp.click(review, R.id.tvEnvironment3);
		mApp.click(review, R.id.tvService5);
		mApp.type(review, R.id.et, "Spicy and the lamb is fresh");
		mApp.clickText(review, R.string.finish);
		assertEquals(review.getString(R.string.toast_comments_success), mApp.waitForToast());
		as(CAT);
		mApp.click(openMerchant("Mount Tai Hot Pot"), R.id.viewComments);
		MerchantCommentsListActivity reviews = mApp.waitForScreen(MerchantCommentsListActivity.class);
		clickRow(((PullToRefreshListView) reviews.findViewById(R.id.lv)).getRefreshableView(), "Spicy and the lamb is fresh");
		MerchantCommentsReplyActivity reply = mApp.waitForScreen(MerchantCommentsReplyActivity.class);
		mApp.type(reply, R.id.et, "Agreed, the best in town");
		mApp.clickText(reply, R.string.ok);
		assertEquals(reply.getString(R.string.toast_reply_success), mApp.waitForToast());

		// Ann follows both only after they acted; the recent actions page still lists the review
		// and the reply.
		follow(ANN, mBob, mCat);
		mApp.pressBack();
		mApp.openPlugin(RecentlyActionActivity.class);
		PersonActionActivity actions = mApp.waitForPage(PersonActionActivity.class);
		String reviewed = actions.getString(R.string.type_dui);
		String replied = actions.getString(R.string.type_12);
		waitForRows(actions, R.id.action, "[" + reviewed + ", " + replied + "]");
		assertTrue(shows(row(actions, reviewed), "Bob") && shows(row(actions, reviewed), "Mount Tai Hot Pot"));
		assertTrue(shows(row(actions, replied), "Cat"));
		clickRow(actions, reviewed);
		// A review action opens the merchant's page, while a reply action opens the merchant's
		// review list; both carry merchant id "1".
		assertEquals("1", mApp.waitForScreen(MerchantDetailActivity.class).getIntent().getStringExtra("id"));
		mApp.pressBack();
		clickRow(mApp.waitForPage(PersonActionActivity.class), replied);
		assertEquals("1", mApp.waitForScreen(MerchantCommentsListActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void merchantsActionsShowWithTheRedDotAndOpenTheAlbum() throws Exception {
		as(ANN);
		followMerchants("Mount Tai Hot Pot", "Daimiao Noodles");
		as(BOB);
		// Bob uploads one photo to each merchant; back from the first merchant returns to the list
		// mode screen, from which the second opens.
		uploadPhoto(openMerchant("Mount Tai Hot Pot"), "Lamb slices", "38");
		mApp.pressBack();
		uploadPhoto(openMerchant(mApp.waitForShown(FMListModeActivity.class), "Daimiao Noodles"), "Beef noodles", "18");
		as(ANN);
		// Bob's photos were told to Ann, a follower of the merchants
		mApp.waitUntil("the recent actions' badge",
				() -> "new".equals(XHApplication.getAppPlugin(RecentlyActionActivity.class.getName()).getStatus()));
		toMenu();
		mApp.openPlugin(RecentlyActionActivity.class);
		RecentlyActionActivity recent = mApp.waitForScreen(RecentlyActionActivity.class);
		// The merchant tab's dot shows until its page is opened, which also resets the plugin
		// status.
		assertEquals(View.VISIBLE, recent.findViewById(R.id.ivDot2).getVisibility());
		mApp.clickText(recent, R.string.action_marchant);
		MerchantActionActivity actions = mApp.waitForPage(MerchantActionActivity.class);
		waitForRows(actions, R.id.name, "[Daimiao Noodles, Mount Tai Hot Pot]");
		// The hot pot row reads the photo action's type text.
		assertTrue(shows(row(actions, "Mount Tai Hot Pot"), actions.getString(R.string.type_6)));
		assertEquals(View.GONE, recent.findViewById(R.id.ivDot2).getVisibility());
		assertEquals("0", XHApplication.getAppPlugin(RecentlyActionActivity.class.getName()).getStatus());
		clickRow(actions, "Mount Tai Hot Pot");
		MerchantPhotoDetailActivity album = mApp.waitForScreen(MerchantPhotoDetailActivity.class);
		// The photo action opens merchant 1's album 1.
		assertEquals("1", album.getIntent().getStringExtra("id"));
		assertEquals("1", album.getIntent().getStringExtra("aid"));
	}

	/** The group purchases that the users followed made or joined show and open the group's page. */
	@Test
	public void friendsGroupPurchasesShowAndOpenTheGroup() throws Exception {
		AndroidEventManager em = AndroidEventManager.getInstance();
		as(BOB);
		// Bob makes the group, Cat applies for one and Bob's Examine approves her; Ann follows
		// both afterwards.
		Event made = em.runEvent(XHEventCode.HTTP_AddGroup, "1", "Lamb lovers", "Four for the feast", "2", "Bob", "13900000002");
		assertTrue(made.isSuccess());
		String gid = (String) made.getReturnParamAtIndex(0);
		as(CAT);
		assertTrue(em.runEvent(XHEventCode.HTTP_DiscountJoinGroup, "1", gid, "1", "Cat", "13900000003").isSuccess());
		as(BOB);
		assertTrue(em.runEvent(XHEventCode.HTTP_Examine, gid, mCat).isSuccess());
		follow(ANN, mBob, mCat);
		toMenu();
		mApp.openPlugin(RecentlyActionActivity.class);
		PersonActionActivity actions = mApp.waitForPage(PersonActionActivity.class);
		String created = actions.getString(R.string.type_15, "Lamb lovers");
		String joined = actions.getString(R.string.type_join);
		waitForRows(actions, R.id.action, "[" + created + ", " + joined + "]");
		assertTrue(shows(row(actions, created), "Bob"));
		assertTrue(shows(row(actions, joined), "Cat") && shows(row(actions, joined), "Lamb lovers"));
		// A join action opens that group's detail with its gid.
		clickRow(actions, joined);
		assertEquals(gid, mApp.waitForScreen(GroupPurchaseDetailActivity.class).getIntent().getStringExtra("gid"));
	}

	@Test
	public void aShareForwardedWithAText() throws Exception {
		Share share = publishedShare();
		ShareShareActivity forward = mApp.launchInMain(ShareShareActivity.class, shareExtras(share));
		// The forward screen starts with the share's own text in its input.
		assertEquals("Sunset at the pier", text(forward, R.id.et));
		mApp.type(forward, R.id.et, "Look at this");
		mApp.clickText(forward, R.string.release);
		mApp.waitUntil("the forward done", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The screen closes once the forward has finished; Ann then has exactly one share,
				// carrying the new text.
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
		// Without the "pic" extra the share has no picture, so only the text could be sent.
		extras.remove("pic");
		ShareShareActivity forward = mApp.launchInMain(ShareShareActivity.class, extras);
		mApp.type(forward, R.id.et, "  ");
		mApp.clickText(forward, R.string.release);
		// Waits for the forward event with this id and an empty text to end; afterwards the screen
		// must still be open and no share made.
		mApp.waitForEnd(XHEventCode.HTTP_ForwardShare, share.getId(), "");
		assertTrue(mApp.current() == forward);
		assertEquals(0, shares(mAnn).size());
	}

	@Test
	public void aCommentOnAShareIsPublished() throws Exception {
		Share share = publishedShare();
		// Opens the reply screen for Bob's share with no comment to reply to; the title is the
		// name, two spaces, then the reply word.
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
		// After the screen closes, Bob's share counts one comment.
		assertEquals(1, shares(mBob).get(0).getComment());
	}

	/** The user logs in (in place of the one logged in) and follows the others through the app's runner. */
	private void follow(String login, String... uids) throws Exception {
		// With no uids this only logs the user in.
		as(login);
		for (String uid : uids) {
			assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_ATTENTION, uid).isSuccess());
		}
	}

	/** The user logs in, in place of the one logged in. */
	private void as(String login) throws Exception {
		// With no screen open yet it is a first login; otherwise the logged-in user is switched.
		if (mApp.openActivities() == 0) {
			mApp.logIn(login, PWD);
		} else {
			mApp.switchUser(login, PWD);
		}
		// the finder, the first screen, has found its city (a finder opened before that would
		// take the position it saved and no city)
		mApp.waitForText(mApp.waitForScreen(FindMerchantActivity.class), R.id.cityname_txt, "泰安");
	}

	/** Opens the contact lists from the menu at the tab that reads the string. */
	private <T extends Activity> T openTab(int stringId, Class<T> cls) throws Exception {
		toMenu();
		mApp.openPlugin(MyFriendTabActivity.class);
		MyFriendTabActivity tabs = mApp.waitForScreen(MyFriendTabActivity.class);
		// The friends tab shows first, so it is waited on before another tab is clicked by its
		// label.
		mApp.waitForShown(FriendActivity.class);
		if (stringId != R.string.friend) {
			mApp.clickText(tabs, stringId);
		}
		return mApp.waitForShown(cls);
	}

	/** Back to the plugin menu. */
	private void toMenu() {
		// Presses back until the top screen has a shown list; a caller already on a screen whose
		// lv is shown stays there.
		while (mApp.top().findViewById(R.id.lv) == null || !mApp.top().findViewById(R.id.lv).isShown()) {
			mApp.pressBack();
		}
	}

	/**
	 * Opens the merchant's page from the menu's merchant finder, the device in Tai'an: the food
	 * merchants nearby, then its row.
	 */
	private MerchantDetailActivity openMerchant(String name) throws Exception {
		toMenu();
		mApp.openPlugin(FindMerchantActivity.class);
		FindMerchantActivity finder = mApp.waitForScreen(FindMerchantActivity.class);
		// The city must be found before the grid is tapped, so the nearby merchants match the
		// device's place.
		mApp.waitForText(finder, R.id.cityname_txt, "泰安");
		clickRow((AdapterView<?>) finder.findViewById(R.id.nearmerchant_gdw), "Food");
		return openMerchant(mApp.waitForShown(FMListModeActivity.class), name);
	}

	/** Opens the merchant's page from the list of merchants. */
	private MerchantDetailActivity openMerchant(FMListModeActivity list, String name) throws Exception {
		clickRow(list, name);
		MerchantDetailActivity detail = mApp.waitForScreen(MerchantDetailActivity.class);
		mApp.waitForText(detail, R.id.tvName, name);
		return detail;
	}

	/** The user logged in follows the food merchants on their pages. */
	private void followMerchants(String... names) throws Exception {
		for (int i = 0; i < names.length; i++) {
			// The first merchant opens from the menu; each later one opens from the list mode
			// screen that back leaves on top.
			MerchantDetailActivity detail = i == 0 ? openMerchant(names[i])
					: openMerchant(mApp.waitForShown(FMListModeActivity.class), names[i]);
			mApp.click(detail, R.id.ivHeart);
			// The follow toast confirms each follow before back leaves the page.
			assertEquals(detail.getString(R.string.toast_merchant_attention_success), mApp.waitForToast());
			mApp.pressBack();
		}
	}

	/**
	 * Puts a photo the camera takes in the merchant's album of the dish, at the price and four
	 * stars, from the merchant's page (which shows again after).
	 */
	private void uploadPhoto(MerchantDetailActivity detail, String dish, String price) throws Exception {
		mApp.click(detail, R.id.tvUpload);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// the menu's first row: a photo
		assertTrue(shows(menu.getListView().getChildAt(0), detail.getString(R.string.photo)));
		Shadows.shadowOf(menu).clickOnItem(0);
		mApp.pump();
		// Choosing a photo sends a chooser intent out; the picture file is written where the app
		// reads it before the answer.
		Intent pick = mApp.waitForOutside(Intent.ACTION_CHOOSER);
		// A 64 by 48 RGB image written as JPEG is enough for the upload.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(FilePaths.getPictureChooseFilePath()));
		mApp.answer(pick, Activity.RESULT_OK, null);
		// The crop step is another outside intent, answered OK with an empty result.
		mApp.answer(mApp.waitForOutside("com.android.camera.action.CROP"), Activity.RESULT_OK, new Intent());
		PhotoDetailActivity form = mApp.waitForScreen(PhotoDetailActivity.class);
		mApp.click(form, R.id.input_foodname);
		InputNameActivity names = mApp.waitForScreen(InputNameActivity.class);
		mApp.type(names, R.id.et, dish);
		mApp.clickText(names, R.string.complete);
		// The dish name comes back from the name screen into the form's field.
		mApp.waitForText(mApp.waitForScreen(PhotoDetailActivity.class), R.id.input_foodname, dish);
		mApp.click(form, R.id.input_price);
		// The price is typed in a dialog and confirmed with its sure button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et)).setText(price);
		dialog.findViewById(R.id.sure).performClick();
		((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
		mApp.clickText(form, R.string.complete);
		assertEquals(form.getString(R.string.toast_upload_success), mApp.waitForToast());
		// After the success toast the merchant page shows again, as the next steps expect.
		mApp.waitForScreen(MerchantDetailActivity.class);
	}

	/** Taps the picture button at the right of the screen's title (share). */
	private void clickTitleImage(Activity a) throws Exception {
		ViewGroup title = (ViewGroup) a.findViewById(R.id.viewTitle);
		title.getChildAt(title.getChildCount() - 1).performClick();
		mApp.pump();
	}

	/** Bob publishes a share with a picture through the app's runner; Ann is logged in after. */
	private Share publishedShare() throws Exception {
		as(BOB);
		AndroidEventManager em = AndroidEventManager.getInstance();
		// The posted file's first return parameter is what the publish event takes as its picture.
		Event posted = em.runEvent(XHEventCode.HTTP_PostFile, "1", mApp.picture().getPath());
		assertTrue(em.runEvent(XHEventCode.HTTP_PublishShare, "Sunset at the pier", posted.getReturnParamAtIndex(0), null, null)
				.isSuccess());
		as(ANN);
		// The share is read back as Bob's first, after Ann has logged in.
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
		// The list comes back as the second return parameter.
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetShareList, 0, uid);
		assertTrue(e.isSuccess());
		return e.getReturnParamAtIndex(1);
	}

	/** The logged-in user puts a photo with the text in the album, through the app's runners. */
	private void addPhoto(String text) throws Exception {
		AndroidEventManager em = AndroidEventManager.getInstance();
		Event posted = em.runEvent(XHEventCode.HTTP_PostFile, "1", mApp.picture().getPath());
		assertTrue(posted.isSuccess());
		// The upload takes the posted file's first return parameter, the text, and null.
		assertTrue(em.runEvent(XHEventCode.HTTP_UploadPhoto, posted.getReturnParamAtIndex(0), text, null).isSuccess());
	}

	private static Bundle id(String uid) {
		Bundle b = new Bundle();
		b.putString("id", uid);
		return b;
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
					// Sorting makes the comparison order-free: rows Cat then Bob become "[Bob,
					// Cat]".
					List<String> rows = rows(a, viewId);
					Collections.sort(rows);
					return texts.equals(rows.toString());
				}
			});
		} catch (AssertionError e) {
			// On timeout the message is rethrown with the rows then shown, to tell what did load.
			throw new AssertionError(e.getMessage() + "; rows " + rows(a, viewId));
		}
	}

	private static List<String> rows(Activity a) {
		return rows(a, R.id.tvName);
	}

	private static List<String> rows(Activity a, int viewId) {
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.lv);
		List<String> texts = new ArrayList<String>();
		// Only attached children are read, that is the rows on screen, and only those whose view
		// is a shown TextView.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(viewId);
			if (v instanceof TextView && v.isShown()) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** The names of the users in the list, in its order (those scrolled out of sight too). */
	private static List<String> names(Activity a) {
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.lv);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Items that are not MyFriend, such as section rows, are left out.
			if (lv.getItemAtPosition(i) instanceof MyFriend) {
				names.add(((MyFriend) lv.getItemAtPosition(i)).getName());
			}
		}
		return names;
	}

	/** The list's row that shows the text, or null. */
	private static View row(Activity a, String text) {
		return row((AdapterView<?>) a.findViewById(R.id.lv), text);
	}

	private static View row(AdapterView<?> lv, String text) {
		// Only the children on screen are searched; a row scrolled away gives null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (shows(lv.getChildAt(i), text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the list's row that shows the text, once it shows. */
	private void clickRow(Activity a, String text) throws Exception {
		clickRow((AdapterView<?>) a.findViewById(R.id.lv), text);
	}

	private void clickRow(final AdapterView<?> lv, final String text) throws Exception {
		mApp.waitUntil("a row showing " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// When the row is missing and more items lie below, the list is moved so the last
				// visible row becomes the first; each poll goes one screen further.
				if (row(lv, text) == null && lv.getChildCount() > 0 && lv.getLastVisiblePosition() < lv.getCount() - 1) {
					// scrolled down, as a user looks for it
					lv.setSelection(lv.getLastVisiblePosition());
				}
				return row(lv, text) != null;
			}
		});
		View row = row(lv, text);
		// The adapter position is the first visible position plus the child's index; the row id is
		// passed as 0.
		lv.performItemClick(row, lv.getFirstVisiblePosition() + lv.indexOfChild(row), 0);
		mApp.pump();
	}

	private void clickAvatar(Activity a, String name) throws Exception {
		// The row must already show; a missing name fails with a null row.
		row(a, name).findViewById(R.id.ivAvatar).performClick();
		mApp.pump();
	}

	private static String text(Activity a, int viewId) {
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}

	/** Whether a view shown in v reads the text. */
	private static boolean shows(View v, String text) {
		// A hidden view hides its whole subtree, so nothing under it can match.
		if (!v.isShown()) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// Groups are searched depth first, and the first matching TextView ends the search.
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
