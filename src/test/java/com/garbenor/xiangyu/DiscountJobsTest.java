/*
 * Drives the discount, group purchase and history flows end to end under Robolectric: each test
 * logs a user in through AppHarness, taps through the real activities, and asserts on toasts, list
 * rows, dialogs and outgoing intents. openFinder registers the user, places the device and logs
 * in. openMerchant and openOffer then walk from the finder to a merchant or an offer. makeGroup
 * and bobApplies skip the screens and set up groups and applications by running backend events
 * through AndroidEventManager. The harness field is the state every helper shares; most helpers
 * assume a given screen is on top when they are called.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.activity.ApplyToGroupPurchaseActivity;
import com.garbenor.xiangyu.activity.CreateGroupPurchaseActivity;
import com.garbenor.xiangyu.activity.FMListModeActivity;
import com.garbenor.xiangyu.activity.FindMerchantActivity;
import com.garbenor.xiangyu.activity.Find_PreferentialActivity;
import com.garbenor.xiangyu.activity.GroupParchaseActivity;
import com.garbenor.xiangyu.activity.GroupPurchaseDetailActivity;
import com.garbenor.xiangyu.activity.GroupPurchaseListActivity;
import com.garbenor.xiangyu.activity.HRMyHobbyActivity;
import com.garbenor.xiangyu.activity.HRPreferentialRecordsActivity;
import com.garbenor.xiangyu.activity.HRReserveRecordsActivity;
import com.garbenor.xiangyu.activity.HistoricalRecordsTabActivity;
import com.garbenor.xiangyu.activity.MerchantDetailActivity;
import com.garbenor.xiangyu.activity.MerchantPreferentialListActivity;
import com.garbenor.xiangyu.activity.MerchantfreferentialActivity;
import com.garbenor.xiangyu.activity.OrderReserveActivity;
import com.garbenor.xiangyu.activity.RegistrationActivity;
import com.garbenor.xiangyu.activity.XHGroupChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The discount, group purchase and history jobs, each from the app's start against the backend
 * stand-in, driven on the screens. The device is in Tai'an, by the Dai Temple, near the merchants
 * of the stand-in's data file; Ann makes group purchases, Bob joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class DiscountJobsTest {

	/**
	 * Reported as the device position in openFinder, before login, so the finder's first city
	 * lookup reads this position; the city check there depends on it lying in the province and
	 * city set in setUp.
	 */
	private static final double LAT = 36.1945;
	private static final double LNG = 117.0900;
	private static final String ANN = "ann@test.example";
	private static final String BOB = "bob@test.example";

	/**
	 * JUnit builds a new test instance per test, so each test gets its own harness and nothing
	 * carries over between tests.
	 */
	private final AppHarness mApp = new AppHarness();

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
		// Set before any test logs in, so every screen opened later already sees this province and
		// city.
		mApp.setAddress("山东省", "泰安市", null, null);
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void offersFoundAmongTheFollowedNearbyAndInTheCity() throws Exception {
		FindMerchantActivity finder = openFinder(ANN, "Ann");
		// The heart follows the merchant; waiting for its toast makes sure the follow has finished
		// before the two back presses leave the merchant page and then its list, returning to the
		// finder.
		mApp.click(openMerchant(finder, "Food", "Mount Tai Hot Pot"), R.id.ivHeart);
		mApp.waitForToast();
		mApp.pressBack();
		mApp.pressBack();
		mApp.click(mApp.waitForScreen(FindMerchantActivity.class), R.id.getpreferential_layout);
		Find_PreferentialActivity offers = mApp.waitForScreen(Find_PreferentialActivity.class);
		ListView list = (ListView) offers.findViewById(R.id.lv);
		// Waiting for a known row first means the row count below is taken only after the list has
		// loaded; the first tab shows two offers.
		mApp.waitForRow(list, "Lamb feast for two");
		waitForRows(list, 2);
		// The right tab widens the search, and the list grows to three offers, among them Weekday
		// singing.
		mApp.click(offers, R.id.right);
		mApp.waitForRow(list, "Weekday singing");
		waitForRows(list, 3);
		// The food button opens a two-level category picker; choosing amusement and then its "all"
		// entry narrows the list to a single row.
		mApp.click(offers, R.id.food);
		mApp.clickRow((ListView) offers.findViewById(R.id.lleft), offers.getString(R.string.findpreferential_amusement));
		mApp.clickRow((ListView) offers.findViewById(R.id.lright), offers.getString(R.string.findpreferential_amusement_all));
		waitForRows(list, 1);
		// The middle tab then lists two offers, one of them Hot pot lunch.
		mApp.click(offers, R.id.middle);
		mApp.waitForRow(list, "Hot pot lunch");
		waitForRows(list, 2);
		// Opening a row opens that offer's own page, whose title view reads the offer name.
		mApp.clickRow(list, "Lamb feast for two");
		mApp.waitForText(mApp.waitForScreen(MerchantfreferentialActivity.class), R.id.text_1, "Lamb feast for two");
	}

	@Test
	public void aMerchantsOffersOpenFromItsPage() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder(ANN, "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.viewPreferential);
		MerchantPreferentialListActivity offers = mApp.waitForScreen(MerchantPreferentialListActivity.class);
		mApp.waitForRow(listOf(offers), "Lamb feast for two");
		mApp.clickRow(listOf(offers), "Hot pot lunch");
		MerchantfreferentialActivity offer = mApp.waitForScreen(MerchantfreferentialActivity.class);
		mApp.waitForText(offer, R.id.text_1, "Hot pot lunch");
		// The price shows as the number followed by the currency unit string, with no space
		// between them.
		mApp.waitForText(offer, R.id.text_2_1, "48" + offer.getString(R.string.money_unit));
	}

	@Test
	public void aTooLargePartyIsRefusedNotCrashed() throws Exception {
		MerchantfreferentialActivity offer = openOffer(openFinder(ANN, "Ann"), "Lamb feast for two");
		OrderReserveActivity form = openReserveForm(offer);
		// Eleven digits exceed Integer.MAX_VALUE (2147483647), so the party size cannot be parsed
		// as an int; the form must answer with the number error toast instead of failing.
		mApp.type(form, R.id.etNum, "99999999999");
		mApp.type(form, R.id.etBookName, "Ann");
		mApp.type(form, R.id.etBookPhone, "13900000001");
		mApp.clickText(form, R.string.submit);
		assertEquals(form.getString(R.string.toast_book_number_error), mApp.waitForToast());
	}

	@Test
	public void anOfferBookedFromItsPageCountsTheBooking() throws Exception {
		MerchantfreferentialActivity offer = openOffer(openFinder(ANN, "Ann"), "Lamb feast for two");
		// The tel button offers a menu of the merchant's numbers; choosing one sends a dial intent
		// out of the app, which the harness captures.
		mApp.click(offer, R.id.tel);
		mApp.chooseMenuItem("05388000001");
		assertEquals("tel:05388000001", mApp.waitForOutside(Intent.ACTION_DIAL).getDataString());
		OrderReserveActivity form = openReserveForm(offer);
		mApp.type(form, R.id.etBookName, "Ann");
		mApp.type(form, R.id.etBookPhone, "13900000001");
		mApp.clickText(form, R.string.submit);
		assertEquals(form.getString(R.string.toast_book_success), mApp.waitForToast());
		// Back returns to the merchant's offers list; reopening the offer reloads it, so
		// joinnumber shows the one booking just made.
		mApp.pressBack();
		offer = openOffer(mApp.waitForScreen(MerchantPreferentialListActivity.class), "Lamb feast for two");
		mApp.waitForText(offer, R.id.joinnumber, "1");
	}

	@Test
	public void aGroupPurchaseMadeForAnOfferOffersSharing() throws Exception {
		MerchantfreferentialActivity offer = openOffer(openFinder(ANN, "Ann"), "Lamb feast for two");
		// tipjoin opens the offer's group purchases; the title bar's last child is the button that
		// creates a new one.
		mApp.click(offer, R.id.tipjoin);
		GroupPurchaseListActivity groups = mApp.waitForScreen(GroupPurchaseListActivity.class);
		clickTitleImage(groups);
		CreateGroupPurchaseActivity create = mApp.waitForScreen(CreateGroupPurchaseActivity.class);
		mApp.type(create, R.id.inputname, "Lamb lovers");
		mApp.type(create, R.id.inputcontent, "Four for the feast on Friday");
		mApp.clickText(create, R.string.enter);
		ApplyToGroupPurchaseActivity apply = mApp.waitForScreen(ApplyToGroupPurchaseActivity.class);
		mApp.type(apply, R.id.inputname, "Ann");
		mApp.type(apply, R.id.inputelnumber, "13900000001");
		// The add button is tapped once before submitting; the list afterwards is checked for two
		// joined.
		mApp.click(apply, R.id.add);
		mApp.clickText(apply, R.string.submit);
		// The success dialog appears only after the submit's response arrives, hence the wait; its
		// negative button leads on to the share dialog.
		mApp.waitUntil("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		mApp.pump();
		// The share dialog must be both a ShareDialog and showing; dismissing it brings back the
		// group list, which is then reloaded.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		groups = mApp.waitForScreen(GroupPurchaseListActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.lv);
		mApp.waitForRow(list, "Lamb lovers");
		// The creator's row reads two joined and offers the dissolve button, not an apply button.
		assertTrue(AppHarness.reads(list, groups.getString(R.string.grouppurchaselist_join, "2")));
		assertTrue(AppHarness.reads(list, groups.getString(R.string.grouppurchaselist_breakgroup)));
	}

	@Test
	public void anotherUserAppliesToJoinAGroupPurchase() throws Exception {
		// The second user applies for two people; after submitting, the row reads verifying and
		// offers to cancel the application.
		ApplyToGroupPurchaseActivity apply = openApplicationAsBob();
		mApp.type(apply, R.id.inputname, "Bob");
		mApp.type(apply, R.id.inputelnumber, "13900000002");
		mApp.type(apply, R.id.number, "2");
		mApp.clickText(apply, R.string.submit);
		GroupPurchaseListActivity groups = mApp.waitForScreen(GroupPurchaseListActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.lv);
		mApp.waitForRow(list, groups.getString(R.string.grouppurchaselist_verifing));
		assertTrue(AppHarness.reads(list, groups.getString(R.string.grouppurchaselist_canlegroup)));
	}

	@Test
	public void anApplicationWithoutAPhoneIsNotSent() throws Exception {
		ApplyToGroupPurchaseActivity apply = openApplicationAsBob();
		mApp.type(apply, R.id.inputname, "Bob");
		mApp.clickText(apply, R.string.submit);
		// Without a phone number the submit stops at a toast; the list then still offers "apply",
		// and no row reads verifying, which shows nothing was sent.
		assertEquals(apply.getString(R.string.orderreserve_intputtelnumber), mApp.waitForToast());
		mApp.pressBack();
		GroupPurchaseListActivity groups = mApp.waitForScreen(GroupPurchaseListActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.lv);
		mApp.waitForRow(list, groups.getString(R.string.grouppurchaselist_applyjoin));
		assertFalse(AppHarness.reads(list, groups.getString(R.string.grouppurchaselist_verifing)));
	}

	@Test
	public void aMemberApprovedByTheCreatorThenLeavesTheGroup() throws Exception {
		openFinder(ANN, "Ann");
		// The group is made for two people and Bob applies for two more, so the header below reads
		// four joined once he is approved.
		bobApplies(makeGroup("2"));
		GroupPurchaseDetailActivity detail = openGroup("Lamb lovers");
		ListView members = (ListView) detail.findViewById(R.id.lv);
		mApp.waitForRow(members, "Bob");
		// Approving turns Bob's row button into kick-out, and the header moves to 2 + 2 = 4 joined
		// and 0 applying.
		clickText(members, detail.getString(R.string.grouppurchaselist_agree));
		mApp.waitForRow(members, detail.getString(R.string.grouppurchaselist_kickout));
		mApp.waitForRow(members, detail.getString(R.string.grouppurchasedetail_memberlist,
				detail.getString(R.string.grouppurchasedetail_join, "4") + "," + detail.getString(R.string.grouppurchasedetail_apply, "0")));

		// As the member, the detail offers exit; exiting returns to the plaza, and reopening the
		// group offers "apply" again, so the membership is gone.
		mApp.switchUser(BOB, "secret1");
		detail = openGroup("Lamb lovers");
		members = (ListView) detail.findViewById(R.id.lv);
		mApp.waitForRow(members, detail.getString(R.string.grouppurchaselist_exitgroup));
		clickText(members, detail.getString(R.string.grouppurchaselist_exitgroup));
		GroupParchaseActivity plaza = mApp.waitForScreen(GroupParchaseActivity.class);
		mApp.clickRow((ListView) plaza.findViewById(R.id.lv), "Lamb lovers");
		detail = mApp.waitForScreen(GroupPurchaseDetailActivity.class);
		mApp.waitForRow((ListView) detail.findViewById(R.id.lv), detail.getString(R.string.grouppurchaselist_applyjoin));
	}

	@Test
	public void theCreatorRemovesAMemberThenDissolvesTheGroup() throws Exception {
		openFinder(ANN, "Ann");
		bobApplies(makeGroup("2"));
		GroupPurchaseDetailActivity detail = openGroup("Lamb lovers");
		ListView members = (ListView) detail.findViewById(R.id.lv);
		clickText(members, detail.getString(R.string.grouppurchaselist_agree));
		// the list reloaded after the approval (a reload is not taken while one runs)
		mApp.waitForRow(members, detail.getString(R.string.grouppurchasedetail_memberlist,
				detail.getString(R.string.grouppurchasedetail_join, "4") + "," + detail.getString(R.string.grouppurchasedetail_apply, "0")));
		// Kicking out asks for confirmation; once confirmed, Bob's two people leave and the header
		// drops from 4 to 2 joined.
		clickText(members, detail.getString(R.string.grouppurchaselist_kickout));
		mApp.answerDialog(true);
		mApp.waitForRow(members, detail.getString(R.string.grouppurchasedetail_memberlist,
				detail.getString(R.string.grouppurchasedetail_join, "2") + "," + detail.getString(R.string.grouppurchasedetail_apply, "0")));
		// Dissolving also asks for confirmation and returns to the plaza; the creator's own groups
		// then read no_group, searched in the whole window because the list itself may be empty.
		clickText(members, detail.getString(R.string.grouppurchaselist_breakgroup));
		mApp.answerDialog(true);
		GroupParchaseActivity plaza = mApp.waitForScreen(GroupParchaseActivity.class);
		mApp.clickText(plaza, R.string.findpreferential_mygroup);
		GroupPurchaseListActivity mine = mApp.waitForScreen(GroupPurchaseListActivity.class);
		mApp.waitUntil("no group", () -> AppHarness.reads(mine.getWindow().getDecorView(), mine.getString(R.string.no_group)));
	}

	@Test
	public void thePlazaListsTheOpenGroupsOfTheChosenArea() throws Exception {
		openFinder(ANN, "Ann");
		makeGroup("2");
		// Back leaves the finder for the menu, from which the plaza opens.
		mApp.pressBack();
		mApp.openPlugin(GroupParchaseActivity.class);
		GroupParchaseActivity plaza = mApp.waitForScreen(GroupParchaseActivity.class);
		ListView list = (ListView) plaza.findViewById(R.id.lv);
		mApp.waitForRow(list, "Lamb lovers");
		// The group's row names its creator through the monitor string.
		assertTrue(AppHarness.reads(list, plaza.getString(R.string.grouppurchaselist_monitor, "Ann")));
		// The address picker filters by district: Daiyue shows no rows, and Taishan brings the
		// group back.
		mApp.click(plaza, R.id.address);
		mApp.clickRow((ListView) plaza.findViewById(R.id.lright), "Daiyue District");
		waitForRows(list, 0);
		mApp.click(plaza, R.id.address);
		mApp.clickRow((ListView) plaza.findViewById(R.id.lright), "Taishan District");
		mApp.clickRow(list, "Lamb lovers");
		GroupPurchaseDetailActivity detail = mApp.waitForScreen(GroupPurchaseDetailActivity.class);
		// The detail's list shows the content given in makeGroup.
		mApp.waitForRow((ListView) detail.findViewById(R.id.lv), "Four for the feast");
	}

	@Test
	public void myGroupPurchasesListedOneChattedInAndOneDissolved() throws Exception {
		openFinder(ANN, "Ann");
		// The returned id is later checked against the id extra the chat screen receives.
		String gid = makeGroup("2");
		mApp.pressBack();
		mApp.openPlugin(GroupParchaseActivity.class);
		GroupParchaseActivity plaza = mApp.waitForScreen(GroupParchaseActivity.class);
		mApp.clickText(plaza, R.string.findpreferential_mygroup);
		GroupPurchaseListActivity mine = mApp.waitForScreen(GroupPurchaseListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lv);
		mApp.waitForRow(list, "Lamb lovers");
		clickText(list, mine.getString(R.string.into_discussion));
		XHGroupChatActivity room = mApp.waitForScreen(XHGroupChatActivity.class);
		assertEquals(gid, room.getIntent().getStringExtra("id"));
		assertEquals("Lamb lovers", room.getIntent().getStringExtra("name"));
		mApp.pressBack();
		mApp.waitForScreen(GroupPurchaseListActivity.class);
		// Dissolving from the user's own list, once confirmed, removes the only row.
		clickText(list, mine.getString(R.string.grouppurchaselist_breakgroup));
		mApp.answerDialog(true);
		waitForRows(list, 0);
	}

	@Test
	public void myBookingsListedOpenTheMerchantAndShareBySms() throws Exception {
		openFinder(ANN, "Ann");
		// The booking is made through the runner for a time one day ahead: current milliseconds /
		// 1000 gives epoch seconds, plus 86400 seconds.
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_AddDiscountBook, null, "2",
				String.valueOf(System.currentTimeMillis() / 1000 + 86400), "3", "1", "Ann", "13900000001", "").isSuccess());
		openHistory();
		HRReserveRecordsActivity bookings = mApp.waitForPage(HRReserveRecordsActivity.class);
		ListView list = (ListView) bookings.findViewById(R.id.lv);
		mApp.waitForRow(list, bookings.getString(R.string.format_title, "Mount Tai Hot Pot"));
		// Share opens a dialog; its message option sends an ACTION_SENDTO intent, and only the
		// start of its sms_body text is checked.
		clickText(list, bookings.getString(R.string.share));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_message).performClick();
		mApp.pump();
		assertTrue(mApp.waitForOutside(Intent.ACTION_SENDTO).getStringExtra("sms_body")
				.startsWith("I booked Mount Tai Hot Pot, address: 12 Daizong Street, phone: 13900000001, name: Ann"));
		// The row's historical_records button opens the booked merchant's page.
		clickText(list, bookings.getString(R.string.historical_records));
		mApp.waitForText(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvName, "Mount Tai Hot Pot");
	}

	@Test
	public void aGroupsSeatsBookedByItsCreatorShowInTheOfferHistory() throws Exception {
		openFinder(ANN, "Ann");
		// A group of four; the book button on its detail fills the form's party size with 4, as
		// checked below.
		String gid = makeGroup("4");
		GroupPurchaseDetailActivity detail = openGroup("Lamb lovers");
		ListView members = (ListView) detail.findViewById(R.id.lv);
		mApp.waitForRow(members, detail.getString(R.string.merchant_book));
		clickText(members, detail.getString(R.string.merchant_book));
		OrderReserveActivity form = mApp.waitForScreen(OrderReserveActivity.class);
		mApp.waitForText(form, R.id.etNum, "4");
		chooseTime(form);
		mApp.type(form, R.id.etBookName, "Ann");
		mApp.type(form, R.id.etBookPhone, "13900000001");
		mApp.clickText(form, R.string.submit);
		assertEquals(form.getString(R.string.toast_book_success), mApp.waitForToast());
		// After the booking succeeds the form closes, and the detail's row button becomes
		// complete-group.
		mApp.waitForRow((ListView) mApp.waitForScreen(GroupPurchaseDetailActivity.class).findViewById(R.id.lv),
				detail.getString(R.string.grouppurchaselist_completegroup));
		mApp.pressBack();
		mApp.pressBack();
		HistoricalRecordsTabActivity history = openHistory();
		((ViewPager) history.findViewById(R.id.vp)).setCurrentItem(1);
		// Page index 1 of the history pager holds the offer records; the page is waited on after
		// the pager is switched to it.
		HRPreferentialRecordsActivity offers = mApp.waitForPage(HRPreferentialRecordsActivity.class);
		ListView list = (ListView) offers.findViewById(R.id.lv);
		mApp.waitForRow(list, offers.getString(R.string.format_preferential_title, "Lamb feast for two"));
		// The come-from text opens the merchant the offer belongs to, and back returns to the
		// history tabs.
		clickText(list, offers.getString(R.string.format_preferential_comefrom, "Mount Tai Hot Pot"));
		mApp.waitForText(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvName, "Mount Tai Hot Pot");
		mApp.pressBack();
		mApp.waitForScreen(HistoricalRecordsTabActivity.class);
		// The discussion button opens the chat of the same group id that makeGroup returned.
		clickText(list, offers.getString(R.string.into_discussion));
		assertEquals(gid, mApp.waitForScreen(XHGroupChatActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void followedMerchantsListedToReview() throws Exception {
		// Following the hotel through its heart makes it appear on page index 2 of the history,
		// whose add_comments button opens the review screen with the merchant id "3".
		mApp.click(openMerchant(openFinder(ANN, "Ann"), "Hotels", "Tai'an Station Hotel"), R.id.ivHeart);
		mApp.waitForToast();
		HistoricalRecordsTabActivity history = openHistory();
		((ViewPager) history.findViewById(R.id.vp)).setCurrentItem(2);
		HRMyHobbyActivity liked = mApp.waitForPage(HRMyHobbyActivity.class);
		ListView list = (ListView) liked.findViewById(R.id.lv);
		mApp.waitForRow(list, liked.getString(R.string.format_myhobby_title, "Tai'an Station Hotel"));
		clickText(list, liked.getString(R.string.add_comments));
		RegistrationActivity review = mApp.waitForScreen(RegistrationActivity.class);
		assertEquals("3", review.getIntent().getStringExtra("id"));
	}

	/**
	 * Registers the user, puts the device in Tai'an and logs in: the merchant finder is the first
	 * screen, its city the position's.
	 */
	private FindMerchantActivity openFinder(String login, String name) throws Exception {
		// The user must exist before logIn, and the position must be set before it, so the first
		// finder reads this position.
		mApp.addUser(login, "secret1", name);
		mApp.setLocation(LAT, LNG);
		mApp.logIn(login, "secret1");
		FindMerchantActivity finder = mApp.waitForScreen(FindMerchantActivity.class);
		mApp.waitForText(finder, R.id.cityname_txt, "泰安");
		// The finder's first page request must finish before the tests tap its grid; otherwise the
		// rows they look for may not be there yet.
		mApp.waitForEnd(XHEventCode.HTTP_FMGetPageParameters, "1");
		return finder;
	}

	/** Opens the offer from the merchant's offers (the first of the finder's food merchants). */
	private MerchantfreferentialActivity openOffer(Activity from, String name) throws Exception {
		// Only when starting from the finder does this walk through the merchant first; any other
		// starting screen must already be the merchant's offers list or lead to it.
		if (from instanceof FindMerchantActivity) {
			mApp.click(openMerchant((FindMerchantActivity) from, "Food", "Mount Tai Hot Pot"), R.id.viewPreferential);
		}
		mApp.clickRow(listOf(mApp.waitForScreen(MerchantPreferentialListActivity.class)), name);
		MerchantfreferentialActivity offer = mApp.waitForScreen(MerchantfreferentialActivity.class);
		mApp.waitForText(offer, R.id.text_1, name);
		return offer;
	}

	/** The logged-in user makes a group purchase of the lamb feast for the people, through the app's runner; returns its id. */
	private String makeGroup(String people) throws Exception {
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_AddGroup, "1", "Lamb lovers", "Four for the feast",
				people, "Ann", "13900000001");
		assertTrue(e.isSuccess());
		// The runner's first return parameter is the new group's id, cast to String.
		return (String) e.getReturnParamAtIndex(0);
	}

	/** Bob, new, applies for two people to Ann's group through the app's runner; then Ann is back. */
	private void bobApplies(String gid) throws Exception {
		mApp.addUser(BOB, "secret1", "Bob");
		mApp.switchUser(BOB, "secret1");
		// Bob applies for two people to the given group, with his own name and phone.
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_DiscountJoinGroup, "1", gid, "2", "Bob", "13900000002")
				.isSuccess());
		// Switching back leaves the creator logged in for the caller's next steps.
		mApp.switchUser(ANN, "secret1");
	}

	/** Ann makes a group of the lamb feast; Bob, new, opens the application to join it from the offer's groups. */
	private ApplyToGroupPurchaseActivity openApplicationAsBob() throws Exception {
		openFinder(ANN, "Ann");
		makeGroup("2");
		mApp.addUser(BOB, "secret1", "Bob");
		mApp.switchUser(BOB, "secret1");
		// After the user switch the finder is the first screen again, and the walk to the offer
		// starts from it.
		mApp.click(openOffer(mApp.waitForScreen(FindMerchantActivity.class), "Lamb feast for two"), R.id.tipjoin);
		GroupPurchaseListActivity groups = mApp.waitForScreen(GroupPurchaseListActivity.class);
		clickText((ListView) groups.findViewById(R.id.lv), groups.getString(R.string.grouppurchaselist_applyjoin));
		return mApp.waitForScreen(ApplyToGroupPurchaseActivity.class);
	}

	/** Opens the group from the group plaza in the menu. */
	private GroupPurchaseDetailActivity openGroup(String name) throws Exception {
		toMenu();
		mApp.openPlugin(GroupParchaseActivity.class);
		mApp.clickRow((ListView) mApp.waitForScreen(GroupParchaseActivity.class).findViewById(R.id.lv), name);
		GroupPurchaseDetailActivity detail = mApp.waitForScreen(GroupPurchaseDetailActivity.class);
		mApp.waitForRow((ListView) detail.findViewById(R.id.lv), name);
		return detail;
	}

	/** Opens the history records from the menu. */
	private HistoricalRecordsTabActivity openHistory() throws Exception {
		toMenu();
		mApp.openPlugin(HistoricalRecordsTabActivity.class);
		return mApp.waitForScreen(HistoricalRecordsTabActivity.class);
	}

	/** Goes back to MainActivity's menu. */
	private void toMenu() {
		// Presses back until the top screen has a shown list. A caller already on a screen whose
		// lv is shown stays there.
		while (mApp.top().findViewById(R.id.lv) == null || !mApp.top().findViewById(R.id.lv).isShown()) {
			mApp.pressBack();
		}
	}

	/** The offer's booking form, with the merchant shown and a time chosen. */
	private OrderReserveActivity openReserveForm(MerchantfreferentialActivity offer) throws Exception {
		mApp.click(offer, R.id.reserve);
		OrderReserveActivity form = mApp.waitForScreen(OrderReserveActivity.class);
		// The name line reads the label, a colon, two spaces, then the merchant name.
		mApp.waitForText(form, R.id.tvName, form.getString(R.string.merchant_name) + ":  Mount Tai Hot Pot");
		chooseTime(form);
		return form;
	}

	/** Chooses the booking's time: the date and the time pickers' defaults. */
	private void chooseTime(Activity form) throws Exception {
		// Two pickers follow each other, date then time; each is accepted with its default by the
		// positive button, and pumping between the taps lets the second picker open.
		mApp.click(form, R.id.tvBookTime);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mApp.pump();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mApp.pump();
	}

	/** The pull-to-refresh list of a list screen. */
	private static ListView listOf(Activity a) {
		// The lv view wraps a ListView; the rows live in that inner refreshable view, which
		// waitForRow and clickRow need.
		return ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
	}

	/** Taps the button at the right of the screen's title. */
	private void clickTitleImage(Activity a) throws Exception {
		ViewGroup title = (ViewGroup) a.findViewById(R.id.viewTitle);
		// The last child of the title bar is the right-hand button.
		title.getChildAt(title.getChildCount() - 1).performClick();
		mApp.pump();
	}

	/** Clicks what reads the text in the list (a row's button), once it shows. */
	private void clickText(ListView list, String text) throws Exception {
		// waitForRow gives an adapter position; subtracting the first visible position gives the
		// child index, so position 5 with 3 first visible is child 2.
		int position = mApp.waitForRow(list, text);
		View v = AppHarness.find(list.getChildAt(position - list.getFirstVisiblePosition()), text);
		// The matched text is often a label inside a clickable layout, so the walk climbs parents
		// until it reaches a view with a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		mApp.pump();
	}

	/** Opens the merchant from the finder's nearby list of its type. */
	private MerchantDetailActivity openMerchant(FindMerchantActivity finder, String type, String name) throws Exception {
		// The nearby grid's cell reading the type opens the list mode screen of that type.
		mApp.clickRow((GridView) finder.findViewById(R.id.nearmerchant_gdw), type);
		mApp.clickRow((ListView) mApp.waitForShown(FMListModeActivity.class).findViewById(R.id.lv), name);
		MerchantDetailActivity detail = mApp.waitForScreen(MerchantDetailActivity.class);
		mApp.waitForText(detail, R.id.tvName, name);
		return detail;
	}

	/** Waits until the list shows n rows (not counting its header and footer). */
	private void waitForRows(final AdapterView<?> list, final int n) throws Exception {
		// The adapter is null until the first load, so the count is read only once it exists.
		mApp.waitUntil(n + " rows", () -> list.getAdapter() != null && rows(list) == n);
	}

	private static int rows(AdapterView<?> list) {
		// With headers or footers, a ListView's adapter count includes them: 4 items, one header
		// and one footer leave 2 rows.
		int n = list.getAdapter().getCount();
		if (list instanceof ListView) {
			n -= ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount();
		}
		return n;
	}
}
