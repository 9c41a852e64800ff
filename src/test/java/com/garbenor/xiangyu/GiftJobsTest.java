/*
 * Drives the gift, props, coins and points screens end to end through AppHarness. Each test logs a
 * user in, walks the screens by clicks and typed text, then checks toasts, list rows and the
 * Backend wallet. setUp registers two users. Tests that need a receiver call befriend first, then
 * switchUser to check the receiving side. Wallet arrays are read by index: 0 is coins and 1 is
 * points, starting at 1000 and 500 per the class comment, while 2 and 3 are checked as the
 * receiver's charm and gift count. Screens fill in after requests return, so every read waits on
 * an AppHarness condition first, and helpers search view trees by text prefix or intent extra.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.standin.Backend;
import com.garbenor.xiangyu.activity.BuyPropsDetailActivity;
import com.garbenor.xiangyu.activity.ChatSceneActivity;
import com.garbenor.xiangyu.activity.ChatSceneDetailActivity;
import com.garbenor.xiangyu.activity.CoinDetailActivity;
import com.garbenor.xiangyu.activity.GiftActivity;
import com.garbenor.xiangyu.activity.GiftChooseFriendActivity;
import com.garbenor.xiangyu.activity.GiftCoinNextActivity;
import com.garbenor.xiangyu.activity.GiftCoinSelectFriendActivity;
import com.garbenor.xiangyu.activity.GiftDetailActivity;
import com.garbenor.xiangyu.activity.GiftMyExchageActivity;
import com.garbenor.xiangyu.activity.GiftReceivePhysicalActivity;
import com.garbenor.xiangyu.activity.GiftRecordTabActivity;
import com.garbenor.xiangyu.activity.GiftSignActivity;
import com.garbenor.xiangyu.activity.HomePageActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.PhysicalActivity;
import com.garbenor.xiangyu.activity.PointsDetailAllActivity;
import com.garbenor.xiangyu.activity.PointsDetailTabActivity;
import com.garbenor.xiangyu.activity.PointsMallTabActivity;
import com.garbenor.xiangyu.activity.PropsHomePageActivity;
import com.garbenor.xiangyu.activity.ScoreRuleActivity;
import com.garbenor.xiangyu.activity.SendGiftActivity;
import com.garbenor.xiangyu.im.XHMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gift, props, coins and points jobs, each from the app's start against the backend stand-in
 * (a new user has 1000 coins and 500 points), with a second user as the friend who receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class GiftJobsTest {

	/**
	 * Login names used both to register and to log in; ANN is a phone-number login and BOB an
	 * email login.
	 */
	private static final String ANN = "13800138000";
	private static final String BOB = "bob@test.example";

	/**
	 * JUnit 4 builds a new test instance per test method, so each test gets its own harness.
	 */
	private final AppHarness mApp = new AppHarness();
	/**
	 * The arrays addUser returns; only index 0 is read, as the user id passed to Backend, to
	 * events and as an extra.
	 */
	private String[] mAnn;
	private String[] mBob;

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
		// Both users exist before any test body runs; each test then logs in itself, through
		// logIn, switchUser or befriend.
		mAnn = mApp.addUser(ANN, "secret1", "Ann");
		mBob = mApp.addUser(BOB, "secret1", "Bob");
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void sendAGiftToAFriend() throws Exception {
		// befriend leaves ANN logged in with BOB as a mutual follower, so the friend chooser
		// opened next can list him.
		befriend();
		GiftActivity gifts = openMall(0, GiftActivity.class);
		mApp.clickRow(gifts, R.id.lv, "Rose");
		GiftChooseFriendActivity choose = mApp.waitForScreen(GiftChooseFriendActivity.class);
		mApp.clickRow(choose, R.id.lv, "Bob");
		// Confirms the send dialog the friend row opens; answering false would cancel and leave
		// the wallet at 1000.
		mApp.answerDialog(true);
		assertEquals(choose.getString(R.string.toast_send_success), mApp.waitForToast());
		// The rose is charged in coins: 1000 - 10 = 990 at wallet index 0, while points at index 1
		// are untouched.
		assertEquals(1000 - 10, Backend.getWallet(mAnn[0])[0]);

		// Bob's client fetches the gift message only once he is logged in. The condition polls his
		// stored messages under ANN's id until exactly one arrives.
		mApp.switchUser(BOB, "secret1");
		mApp.waitUntil("the gift message", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return MessageRunners.readMessages(mAnn[0], null).size() == 1;
			}
		});
		// The stored message is an XHMessage, so it can be cast to read the gift's name.
		XMessage xm = MessageRunners.readMessages(mAnn[0], null).get(0);
		assertEquals(XHMessage.TYPE_GIFT, xm.getType());
		assertEquals("Rose", ((XHMessage) xm).getGiftName());
		// Bob's charm grew by the rose's 5, and he has one gift
		assertEquals(5, Backend.getWallet(mBob[0])[2]);
		// Index 3 counts the gifts received; it starts at 0 for a new user.
		assertEquals(1, Backend.getWallet(mBob[0])[3]);
	}

	@Test
	public void exchangeAPhysicalGiftForMyself() throws Exception {
		mApp.logIn(ANN, "secret1");
		PhysicalActivity physical = openMall(2, PhysicalActivity.class);
		// Waiting for Earphones first proves the unfiltered list has loaded, so its later absence
		// shows the filter and not a slow load.
		mApp.waitForRow(physical, R.id.lv, "Earphones");
		// the chosen tab's label opens the types; "Home" lists its gifts alone
		clickStartingWith(mApp.current(), "Items(All)");
		mApp.clickRow(physical, R.id.lvType, "Home");
		mApp.waitUntil("Home's gifts alone", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// AppHarness.row returns null when no row reads the text, which is the sign that
				// the Home filter has been applied.
				return AppHarness.row(physical, R.id.lv, "Earphones") == null;
			}
		});
		mApp.clickRow(physical, R.id.lv, "Mug");
		// Tapping a physical gift opens a dialog; btnDetail goes to the gift's detail, while
		// btnSend and btnReceive are used elsewhere.
		clickInDialog(R.id.btnDetail);
		GiftDetailActivity detail = mApp.waitForScreen(GiftDetailActivity.class);
		mApp.waitForText(detail, R.id.tvName, "Mug");
		mApp.click(detail, R.id.btnExchange);
		GiftSignActivity sign = mApp.waitForScreen(GiftSignActivity.class);
		mApp.type(sign, R.id.etName, "Ann Lee");
		mApp.type(sign, R.id.etPhone, "13900139000");
		mApp.clickText(sign, R.string.save);
		// Saving with the address empty is refused with the fill-in toast, and nothing is charged
		// before the full form is saved.
		assertEquals(sign.getString(R.string.toast_please_fill_full), mApp.waitForToast());
		mApp.type(sign, R.id.etAddress, "1 Harbour Road");
		mApp.clickText(sign, R.string.save);
		assertEquals(sign.getString(R.string.toast_exchange_success), mApp.waitForToast());
		// Exchange costs points, not coins: 500 - 200 = 300 at index 1.
		assertEquals(500 - 200, Backend.getWallet(mAnn[0])[1]);
	}

	@Test
	public void sendAPhysicalGiftToAFriendWhoSignsForIt() throws Exception {
		befriend();
		PhysicalActivity physical = openMall(2, PhysicalActivity.class);
		mApp.clickRow(physical, R.id.lv, "Cushion");
		clickInDialog(R.id.btnSend);
		GiftChooseFriendActivity choose = mApp.waitForScreen(GiftChooseFriendActivity.class);
		mApp.clickRow(choose, R.id.lv, "Bob");
		mApp.answerDialog(true);
		assertEquals(choose.getString(R.string.toast_send_success), mApp.waitForToast());
		// A physical gift sent to a friend is paid in the sender's points: 500 - 300 = 200.
		assertEquals(500 - 300, Backend.getWallet(mAnn[0])[1]);

		mApp.switchUser(BOB, "secret1");
		// the notice of the gift has the menu's points mall show one waiting
		mApp.waitUntil("the points mall's badge", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return XHApplication.getAppPluginUnreadCount(PointsMallTabActivity.class.getName()) == 1;
			}
		});
		// Leaves the current screen for the menu, where openPlugin starts the mall; openMall
		// follows the same order.
		mApp.pressBack();
		mApp.openPlugin(PointsMallTabActivity.class);
		PointsMallTabActivity mall = mApp.waitForScreen(PointsMallTabActivity.class);
		// The mall's counter shows the one received gift waiting to be signed for.
		mApp.waitForText(mall, R.id.tvNumber, "1");
		mApp.click(mall, R.id.ivRecord);
		GiftRecordTabActivity records = mApp.waitForScreen(GiftRecordTabActivity.class);
		((ViewPager) records.findViewById(R.id.vp)).setCurrentItem(1);
		GiftReceivePhysicalActivity received = mApp.waitForPage(GiftReceivePhysicalActivity.class);
		mApp.waitForText(records, R.id.tvNumber, "1");
		// Before signing, the row's status reads wait-sign.
		assertTrue(AppHarness.rowText(received, R.id.lv, "Cushion(Items)").contains(mall.getString(R.string.gift_status_wait_sign)));
		mApp.clickRow(received, R.id.lv, "Cushion(Items)");
		GiftSignActivity sign = mApp.waitForScreen(GiftSignActivity.class);
		mApp.type(sign, R.id.etName, "Bob Wu");
		mApp.type(sign, R.id.etAddress, "2 Hill Street");
		mApp.type(sign, R.id.etPhone, "13900139001");
		mApp.clickText(sign, R.string.save);
		assertEquals(sign.getString(R.string.toast_exchange_success), mApp.waitForToast());
		// Saving the form returns to the records tabs.
		mApp.waitForScreen(GiftRecordTabActivity.class);
		mApp.waitUntil("shipping", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The received page is found again from the current screen's view tree on every
				// poll instead of reusing the earlier reference. The row must move to the sending
				// status.
				return AppHarness.rowText(AppHarness.page(mApp.current().getWindow().getDecorView(), GiftReceivePhysicalActivity.class), R.id.lv, "Cushion(Items)")
						.contains(sign.getString(R.string.gift_status_sending));
			}
		});
		mApp.waitUntil("no badge", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Signing clears the mall's unread count back to 0.
				return XHApplication.getAppPluginUnreadCount(PointsMallTabActivity.class.getName()) == 0;
			}
		});
		// Signing for a received gift costs the receiver nothing: BOB stays at 500 points.
		assertEquals(500, Backend.getWallet(mBob[0])[1]);
	}

	@Test
	public void seeMyGiftRecords() throws Exception {
		mApp.logIn(ANN, "secret1");
		// exchange ends on the mall, so the records button is reached from there.
		exchange("Mug");
		mApp.click(mApp.waitForScreen(PointsMallTabActivity.class), R.id.ivRecord);
		// The records tabs open on the page that lists the user's own exchanges.
		GiftMyExchageActivity mine = mApp.waitForPage(GiftMyExchageActivity.class);
		mApp.waitForRow(mine, R.id.lv, "Mug(Items)");
		String row = AppHarness.rowText(mine, R.id.lv, "Mug(Items)");
		// The row shows the points spent, the consume label followed by 200, and the sending
		// status, since exchange filled in the address at once.
		assertTrue(row, row.contains(mine.getString(R.string.consume_score_with_colon) + "200"));
		assertTrue(row, row.contains(mine.getString(R.string.gift_status_sending)));
	}

	@Test
	public void buyAChatBackgroundInTheMall() throws Exception {
		mApp.logIn(ANN, "secret1");
		ChatSceneActivity scenes = openMall(1, ChatSceneActivity.class);
		mApp.clickRow(scenes, R.id.lv, "Beach");
		ChatSceneDetailActivity detail = mApp.waitForScreen(ChatSceneDetailActivity.class);
		// Each price option of a scene is a row; this one charges 50 coins for 7 days.
		mApp.clickRow(detail, R.id.lv, "50coins(7 days)");
		mApp.answerDialog(true);
		assertEquals(detail.getString(R.string.toast_buy_success), mApp.waitForToast());
		// 1000 - 50 = 950 coins.
		assertEquals(1000 - 50, Backend.getWallet(mAnn[0])[0]);
		// Reopening the mall reloads the scene list, so the bought scene shows its deadline.
		scenes = openMall(1, ChatSceneActivity.class);
		mApp.waitForRow(scenes, R.id.lv, "Beach");
		// Formatting the deadline label with an empty argument gives its text without a value, and
		// the row must contain that text.
		assertTrue(AppHarness.rowText(scenes, R.id.lv, "Beach").contains(scenes.getString(R.string.chatscene_deadtime, "")));
	}

	@Test
	public void seeThePointsHistory() throws Exception {
		mApp.logIn(ANN, "secret1");
		exchange("Mug");
		mApp.pressBack();
		mApp.openPlugin(PointsDetailTabActivity.class);
		PointsDetailTabActivity tabs = mApp.waitForScreen(PointsDetailTabActivity.class);
		// The row text the spending entry must contain: minus 200 followed by the points unit
		// label.
		String spent = "-200" + tabs.getString(R.string.score);
		// Type "0" is the all page. pointsPage polls until that page is hosted on the screen.
		mApp.waitForRow(pointsPage("0"), R.id.lv, "Gift exchange");
		assertTrue(AppHarness.rowText(pointsPage("0"), R.id.lv, "Gift exchange").contains(spent));
		// The spending tab hosts the page of type "1", and the same -200 entry must show there.
		mApp.clickText(tabs, R.string.zhichu);
		mApp.waitForRow(pointsPage("1"), R.id.lv, spent);
		mApp.clickText(tabs, R.string.shouru);
		// The income tab, type "2", must load no rows at all. Exchanging only spends points.
		assertEquals(0, loadedRows(pointsPage("2")));
	}

	@Test
	public void notEnoughCoinsLeadsToHowToEarnPoints() throws Exception {
		mApp.logIn(ANN, "secret1");
		GiftActivity gifts = openMall(0, GiftActivity.class);
		// Per the test's name, the teddy bear costs more coins than ANN has, so instead of a
		// confirm dialog the app shows its not-enough dialog.
		mApp.clickRow(gifts, R.id.lv, "Teddy bear");
		mApp.waitUntil("the not-enough dialog", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The latest dialog must be an XDialog that is showing, so an earlier dialog still
				// recorded by the shadow can't satisfy the wait.
				return ShadowDialog.getLatestDialog() instanceof XDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Answering yes leads to the rules for earning points rather than buying.
		mApp.answerDialog(true);
		ScoreRuleActivity rules = mApp.waitForScreen(ScoreRuleActivity.class);
		mApp.waitUntil("the rules", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The rules text is empty until it loads.
				return ((TextView) rules.findViewById(R.id.tv)).getText().length() > 0;
			}
		});
		// The refused purchase leaves the coins at 1000.
		assertEquals(1000, Backend.getWallet(mAnn[0])[0]);
	}

	@Test
	public void previewAndBuyAHomePageProp() throws Exception {
		mApp.logIn(ANN, "secret1");
		PropsHomePageActivity props = mApp.launchInMain(PropsHomePageActivity.class, null);
		mApp.waitUntil("the props", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// bt1 exists and is shown only after the props have loaded.
				return props.findViewById(R.id.bt1) != null && props.findViewById(R.id.bt1).isShown();
			}
		});
		// bt1 previews the prop on the home page; back returns to the props screen with nothing
		// bought.
		mApp.click(props, R.id.bt1);
		mApp.waitForScreen(HomePageActivity.class);
		mApp.pressBack();
		mApp.waitForScreen(PropsHomePageActivity.class);
		clickStartingWith(props, "100 coins");
		mApp.answerDialog(true);
		assertEquals(props.getString(R.string.toast_buy_success), mApp.waitForToast());
		// 1000 - 100 = 900 coins.
		assertEquals(1000 - 100, Backend.getWallet(mAnn[0])[0]);
	}

	@Test
	public void twoHomePagePropsAreBoughtAtTheirPrices() throws Exception {
		PropsHomePageActivity props = openPropsWithPrices();
		// The first page's price label begins with the amount and period; clickStartingWith
		// matches on the prefix because an image follows the text.
		clickStartingWith(props, "250 coins / 3 months");
		mApp.answerDialog(true);
		assertEquals(props.getString(R.string.toast_buy_success), mApp.waitForToast());
		((ViewPager) props.findViewById(R.id.vp)).setCurrentItem(1);
		clickStartingWith(props, "120 coins / 1 months");
		mApp.answerDialog(true);
		assertEquals(props.getString(R.string.toast_buy_success), mApp.waitForToast());
		// Both purchases are charged: 1000 - 250 - 120 = 630.
		assertEquals(1000 - 250 - 120, Backend.getWallet(mAnn[0])[0]);
		BuyPropsDetailActivity bought = mApp.launchInMain(BuyPropsDetailActivity.class, null);
		// The purchase list names each prop and shows its negative coin amount.
		mApp.waitForRow(bought, R.id.lv, "Buy avatar frame-Snow");
		assertTrue(AppHarness.rowText(bought, R.id.lv, "Buy avatar frame-Snow").contains("-120 coins"));
		assertTrue(AppHarness.rowText(bought, R.id.lv, "Buy avatar frame-Hearts").contains("-250 coins"));
	}

	@Test
	public void theNextPagesPropIsBoughtFromItsOwnButton() throws Exception {
		PropsHomePageActivity props = openPropsWithPrices();
		// The pager is still on page 0, yet the next page's button is found and clicked.
		// findStartingWith searches the whole window, and a ViewPager keeps the adjacent page laid
		// out.
		assertEquals(0, ((ViewPager) props.findViewById(R.id.vp)).getCurrentItem());
		clickStartingWith(props, "120 coins / 1 months");
		mApp.answerDialog(true);
		assertEquals(props.getString(R.string.toast_buy_success), mApp.waitForToast());
		// Only the second prop is charged: 1000 - 120 = 880.
		assertEquals(1000 - 120, Backend.getWallet(mAnn[0])[0]);
	}

	/** Ann's home-page props, once their prices show. */
	private PropsHomePageActivity openPropsWithPrices() throws Exception {
		mApp.logIn(ANN, "secret1");
		final PropsHomePageActivity props = mApp.launchInMain(PropsHomePageActivity.class, null);
		// Waiting for the 120-coin label means the second page's prices have loaded too, which
		// both callers click.
		mApp.waitUntil("the prices", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return findStartingWith(props.getWindow().getDecorView(), "120 coins") != null;
			}
		});
		return props;
	}

	@Test
	public void seeThePropsBought() throws Exception {
		mApp.logIn(ANN, "secret1");
		// Purchases are made by running the event directly through AndroidEventManager, without
		// the screens, and each must succeed before the list is opened.
		AndroidEventManager em = AndroidEventManager.getInstance();
		assertTrue(em.runEvent(XHEventCode.HTTP_BuyProps, "11", "1").isSuccess());
		assertTrue(em.runEvent(XHEventCode.HTTP_BuyProps, "1", "1", "100", "1").isSuccess());
		BuyPropsDetailActivity bought = mApp.launchInMain(BuyPropsDetailActivity.class, null);
		// Waiting for the Beach row shows the list has loaded before the Hearts row is read.
		mApp.waitForRow(bought, R.id.lv, "Buy chat background-Beach");
		assertTrue(AppHarness.rowText(bought, R.id.lv, "Buy avatar frame-Hearts").contains("-100 coins"));
		// one date and its two purchases
		ListView lv = AppHarness.list(bought, R.id.lv);
		// getCount includes header and footer views, so they are taken off to leave 3 data rows.
		assertEquals(3, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
	}

	@Test
	public void seeTheCoinHistory() throws Exception {
		mApp.logIn(ANN, "secret1");
		// One purchase run directly, so the coin history has one spending entry.
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_BuyProps, "11", "1").isSuccess());
		CoinDetailActivity coins = mApp.launchInMain(CoinDetailActivity.class, null);
		mApp.waitForRow(coins, R.id.lv, "Chat background");
		assertTrue(AppHarness.rowText(coins, R.id.lv, "Chat background").contains("-50 coins"));
		// textView4 switches to a list without the purchase; the wait ends when its row is gone.
		mApp.click(coins, R.id.textView4);
		mApp.waitUntil("no rewards", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return AppHarness.row(coins, R.id.lv, "Chat background") == null;
			}
		});
		// textView2 switches back, and the purchase row shows again.
		mApp.click(coins, R.id.textView2);
		mApp.waitForRow(coins, R.id.lv, "Chat background");
	}

	@Test
	public void giveCoinsToAFriend() throws Exception {
		befriend();
		GiftCoinSelectFriendActivity select = mApp.launchInMain(GiftCoinSelectFriendActivity.class, null);
		mApp.clickRow(select, R.id.lv, "Bob");
		Bundle extras = new Bundle();
		// The chosen friend's uid comes from the select screen's result data. The next screen is
		// launched with it and 100 coins directly, instead of through the select screen's own
		// flow.
		extras.putString("uid", select.getXResultData().getStringExtra("uid"));
		extras.putInt("coin", 100);
		GiftCoinNextActivity next = mApp.launchInMain(GiftCoinNextActivity.class, extras);
		// The next screen shows the logged-in account, ANN, as the number the code is sent to.
		mApp.waitForText(next, R.id.phone, ANN);
		mApp.click(next, R.id.getcode);
		assertEquals(next.getString(R.string.verification_code_send_success), mApp.waitForToast());
		// Backend.getSmsCode returns the code sent for ANN, which is typed as the user would.
		mApp.type(next, R.id.code, Backend.getSmsCode(ANN));
		mApp.click(next, R.id.submit);
		assertEquals(next.getString(R.string.gift_success), mApp.waitForToast());
		// 1000 - 100 = 900 coins for the giver.
		assertEquals(1000 - 100, Backend.getWallet(mAnn[0])[0]);

		mApp.switchUser(BOB, "secret1");
		CoinDetailActivity coins = mApp.launchInMain(CoinDetailActivity.class, null);
		mApp.waitForRow(coins, R.id.lv, coins.getString(R.string.money_gain));
		// The receiver's coin history shows a gain row with +100 coins.
		assertTrue(AppHarness.rowText(coins, R.id.lv, coins.getString(R.string.money_gain)).contains("+100 coins"));
	}

	@Test
	public void seeTheGiftsISent() throws Exception {
		mApp.logIn(ANN, "secret1");
		Bundle chat = new Bundle();
		// With the "id" extra, GiftActivity sends straight to that user, so there is no friend
		// chooser and no befriend step.
		chat.putString("id", mBob[0]);
		GiftActivity gifts = mApp.launchInMain(GiftActivity.class, chat);
		mApp.clickRow(gifts, R.id.lv, "Chocolate");
		mApp.answerDialog(true);
		mApp.waitUntil("the gift sent", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The send is confirmed by the receiver's gift count at index 3 reaching 1, not by
				// a toast.
				return Backend.getWallet(mBob[0])[3] == 1;
			}
		});
		SendGiftActivity sent = mApp.launchInMain(SendGiftActivity.class, null);
		mApp.waitForRow(sent, R.id.lv, "Bob");
		assertTrue(AppHarness.rowText(sent, R.id.lv, "Bob").contains("Chocolate"));
		// The avatar in the row, not the row itself, opens the receiver's home page. pump runs the
		// click's posted work.
		AppHarness.row(sent, R.id.lv, "Bob").findViewById(R.id.ivAvatar).performClick();
		mApp.pump();
		OtherHomePageActivity home = mApp.waitForScreen(OtherHomePageActivity.class);
		// The home page is opened for BOB's id.
		assertEquals(mBob[0], home.getIntent().getStringExtra("id"));
	}

	/** Makes Ann and Bob friends (each follows the other, through the app's runner); Ann is logged in. */
	private void befriend() throws Exception {
		// BOB follows ANN while logged in as himself. HTTP_ATTENTION takes the id of the user to
		// follow.
		mApp.logIn(BOB, "secret1");
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_ATTENTION, mAnn[0]).isSuccess());
		// The switch leaves ANN logged in, which every caller needs next.
		mApp.switchUser(ANN, "secret1");
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_ATTENTION, mBob[0]).isSuccess());
	}

	/** Opens the points mall from the menu at its page (0 gifts, 1 chat backgrounds, 2 physical gifts). */
	private <T extends Activity> T openMall(int page, Class<T> cls) throws Exception {
		// Backs out to the menu first, because openPlugin starts the mall from there.
		mApp.pressBack();
		mApp.openPlugin(PointsMallTabActivity.class);
		PointsMallTabActivity mall = mApp.waitForScreen(PointsMallTabActivity.class);
		((ViewPager) mall.findViewById(R.id.vp)).setCurrentItem(page);
		return mApp.waitForPage(cls);
	}

	/** Exchanges the physical gift for Ann through the mall's "receive". */
	private void exchange(String gift) throws Exception {
		PhysicalActivity physical = openMall(2, PhysicalActivity.class);
		mApp.clickRow(physical, R.id.lv, gift);
		// btnReceive in the gift's dialog goes straight to the sign form, where the detail screen
		// would otherwise be the step in between.
		clickInDialog(R.id.btnReceive);
		GiftSignActivity sign = mApp.waitForScreen(GiftSignActivity.class);
		mApp.type(sign, R.id.etName, "Ann Lee");
		mApp.type(sign, R.id.etAddress, "1 Harbour Road");
		mApp.type(sign, R.id.etPhone, "13900139000");
		mApp.clickText(sign, R.string.save);
		// Waits for the result toast so the save has finished before the caller goes on; the
		// toast's text isn't checked here.
		mApp.waitForToast();
	}

	/** The points history's page of the type (0 all, 2 income, 1 spending), once it shows. */
	private PointsDetailAllActivity pointsPage(final String type) throws Exception {
		// A one-element array lets the anonymous condition hand out the page it found.
		final PointsDetailAllActivity[] page = new PointsDetailAllActivity[1];
		mApp.waitUntil("points page " + type, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Searches the current screen's views afresh on every poll, so a page hosted after
				// the tab switch is found.
				page[0] = pointsPage(mApp.current().getWindow().getDecorView(), type);
				return page[0] != null;
			}
		});
		return page[0];
	}

	/**
	 * Walks the view tree depth first and returns the PointsDetailAllActivity owning the first
	 * view whose context is that activity with a matching "type" extra. It returns null when none
	 * matches.
	 */
	private static PointsDetailAllActivity pointsPage(View v, String type) {
		if (v.getContext() instanceof PointsDetailAllActivity
				&& type.equals(((Activity) v.getContext()).getIntent().getStringExtra("type"))) {
			return (PointsDetailAllActivity) v.getContext();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PointsDetailAllActivity found = pointsPage(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The rows of a pull-to-refresh list once its refresh has ended. */
	private int loadedRows(final Activity a) throws Exception {
		mApp.waitUntil("the list loaded", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Waits until the pull-to-refresh list stops refreshing, so the count below isn't
				// taken mid-load.
				return !((PullToRefreshListView) a.findViewById(R.id.lv)).isRefreshing();
			}
		});
		ListView lv = AppHarness.list(a, R.id.lv);
		// The adapter count includes header and footer views, so they are subtracted; an empty
		// result gives 0.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private void clickInDialog(int viewId) throws Exception {
		// Uses the dialog most recently shown, asserts it is still showing, then clicks the view
		// inside it. pump runs what the click posted.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(viewId).performClick();
		mApp.pump();
	}

	/** Clicks the text view whose text starts with the prefix (a label with a picture after it). */
	private void clickStartingWith(Activity a, String prefix) throws Exception {
		View v = findStartingWith(a.getWindow().getDecorView(), prefix);
		// Fails with the prefix in the message when no text view starts with it.
		assertTrue("no view reads " + prefix, v != null);
		v.performClick();
		mApp.pump();
	}

	/**
	 * Depth-first search that checks each view before its children and returns the first TextView,
	 * EditText included, whose text starts with the prefix. It returns null when none does.
	 */
	private static View findStartingWith(View v, String prefix) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findStartingWith(((ViewGroup) v).getChildAt(i), prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
