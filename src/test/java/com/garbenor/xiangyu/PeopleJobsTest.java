/*
 * Exercises the people-finding screens end to end. Each test registers users through the
 * HTTP_NormalRegister event. Some users then get a position: each logs in on a moved device, opens
 * nearby so its app sends its point, and logs out, so the server keeps that point. The user under
 * test then logs in at its own point. The coordinates make the distances easy to check: near
 * latitude 39.9, 0.009° of latitude is about 1.00 km and 0.035° of longitude about 3 km. The
 * private helpers wrap the repeated steps: waits for rows, dialogs, messages and the home page,
 * and the first nearby load.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.activity.AdvancedSearchActivity;
import com.garbenor.xiangyu.activity.AdvancedSearchMapActivity;
import com.garbenor.xiangyu.activity.AdvancedSearchResultActivity;
import com.garbenor.xiangyu.activity.Around_AccostHelperActivity;
import com.garbenor.xiangyu.activity.Around_FilterActivity;
import com.garbenor.xiangyu.activity.Around_GridModeActivity;
import com.garbenor.xiangyu.activity.Around_ListModeActivity;
import com.garbenor.xiangyu.activity.Around_MapModeActivity;
import com.garbenor.xiangyu.activity.Around_SelectCityActivity;
import com.garbenor.xiangyu.activity.Around_SendMsgActivity;
import com.garbenor.xiangyu.activity.Around_ShowActivity;
import com.garbenor.xiangyu.activity.Around_TabActivity;
import com.garbenor.xiangyu.activity.GlobalFocusActivity;
import com.garbenor.xiangyu.activity.GlobalFocusBidActivity;
import com.garbenor.xiangyu.activity.HotAlbumActivity;
import com.garbenor.xiangyu.activity.Hot_CharmActivity;
import com.garbenor.xiangyu.activity.Hot_TabActivity;
import com.garbenor.xiangyu.activity.Hot_WealthActivity;
import com.garbenor.xiangyu.activity.Hot_hotPhotoActivity;
import com.garbenor.xiangyu.activity.Hot_newPhotoActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.model.GlobalFocus;
import com.garbenor.xiangyu.model.GroundUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import it.sephiroth.android.library.widget.HorizontalVariableListView;
import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Finding people: nearby (list, grid, map, filter, show, mass greeting), the hot square's
 * rankings, the advanced search and the global focus, each from the app's start against the
 * backend stand-in, with other users each placed where its app last sent its position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class PeopleJobsTest {

	private static final String ANN = "ann@test.example";
	private static final String BOB = "bob@test.example";
	private static final String CAT = "cat@test.example";
	/**
	 * The one password of every user: addUser sends its MD5 hash, while logIn types it as plain
	 * text.
	 */
	private static final String PWD = "secret1";

	private final AppHarness mApp = new AppHarness();

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void nearbyListShowsOthersByDistanceAndOpensTheHomePage() throws Exception {
		// Bob is male ("1"), while Cat and Ann are female ("2"); the sex decides the filter,
		// search and greeting results.
		String bob = addUser(BOB, "Bob", "1");
		addUser(CAT, "Cat", "2");
		addUser(ANN, "Ann", "2");
		placeUser(BOB, 39.9132, 116.4074);
		placeUser(CAT, 39.9042, 116.4424);
		// Bob is 0.009° of latitude from Ann, about 1.00 km, and Cat is 0.035° of longitude away,
		// about 3 km, so Bob lists first. Ann herself is not listed.
		Around_ListModeActivity list = openNearby(ANN, 39.9042, 116.4074);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		waitForRows(lv, R.id.name, "[Bob, Cat]");
		assertEquals("1.00Km", rows(lv, R.id.distance).get(0));
		lv.performItemClick(null, rowOf(lv, R.id.name, "Bob"), 0);
		assertEquals(bob, homePage());

		// the title shows the tab bar; the grid tab shows the same people
		mApp.pressBack();
		mApp.clickText(showTabs(list), R.string.around_gridmode);
		Around_GridModeActivity grid = mApp.waitForShown(Around_GridModeActivity.class);
		final ListView glv = (ListView) grid.findViewById(R.id.lv);
		// The grid holds two people per row, so a single row with a shown second distance means
		// both Bob and Cat are in it.
		mApp.waitUntil("a grid row", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return rows(glv, R.id.distance2).size() == 1;
			}
		});
		// Only that one row exists, and its first cell is Bob, the nearer one.
		assertEquals("[1.00Km]", rows(glv, R.id.distance1).toString());
		mApp.click(grid, R.id.user1);
		assertEquals(bob, homePage());
	}

	@Test
	public void nearbyMapClusterListsThePeopleThereAndOpensAHomePage() throws Exception {
		String bob = addUser(BOB, "Bob", "1");
		addUser(CAT, "Cat", "2");
		addUser(ANN, "Ann", "2");
		placeUser(BOB, 39.9132, 116.4074);
		placeUser(CAT, 39.9102, 116.4124);
		Around_ListModeActivity list = openNearby(ANN, 39.9042, 116.4074);
		Around_TabActivity tabs = showTabs(list);
		mApp.clickText(tabs, R.string.around_mapmode);
		Around_MapModeActivity map = mApp.waitForShown(Around_MapModeActivity.class);
		final SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		// Bob's point in screen pixels; each tap aims 4 px above it.
		final Point p = fragment.getMap().getProjection().toScreenLocation(new LatLng(39.9132, 116.4074));
		// The tap repeats on every poll, because the markers may not be drawn yet; the wait ends
		// once a dialog shows.
		mApp.waitUntil("the cluster's dialog", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				tap(fragment.getView(), p.x, p.y - 4);
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		GridView gv = (GridView) d.findViewById(R.id.gv);
		// the nearest first
		assertEquals(2, gv.getCount());
		assertEquals("Cat", ((GroundUser) gv.getItemAtPosition(0)).getName());
		// The second item's view is built from the adapter rather than taken from the grid's
		// children, then clicked at position 1 to open Bob.
		View second = gv.getAdapter().getView(1, null, gv);
		assertEquals("1.00km", ((TextView) second.findViewById(R.id.tvDistance)).getText().toString());
		gv.performItemClick(second, 1, 1);
		mApp.pump();
		assertEquals(bob, homePage());
	}

	@Test
	public void nearbyFilterBySexReloadsTheList() throws Exception {
		addUser(BOB, "Bob", "1");
		addUser(CAT, "Cat", "2");
		addUser(ANN, "Ann", "2");
		placeUser(BOB, 39.9132, 116.4074);
		placeUser(CAT, 39.9042, 116.4424);
		Around_ListModeActivity list = openNearby(ANN, 39.9042, 116.4074);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		waitForRows(lv, R.id.name, "[Bob, Cat]");
		mApp.clickText(list, R.string.filter);
		Around_FilterActivity filter = mApp.waitForScreen(Around_FilterActivity.class);
		// Choosing man leaves only Bob, the one user registered with "1", and the same list
		// reloads in place.
		mApp.click(filter, R.id.man);
		mApp.clickText(filter, R.string.enter);
		waitForRows(lv, R.id.name, "[Bob]");
	}

	@Test
	public void showOnTopOfNearbyTakesCoinsAndTheGalleryShowsMe() throws Exception {
		addUser(BOB, "Bob", "1");
		addUser(CAT, "Cat", "2");
		String ann = addUser(ANN, "Ann", "2");
		placeUser(BOB, 39.9132, 116.4074);
		placeUser(CAT, 39.9042, 116.4424);
		Around_ListModeActivity list = openNearby(ANN, 39.9042, 116.4074);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		waitForRows(lv, R.id.name, "[Bob, Cat]");
		// the gallery's first load ended: an answer sent before the show would come after its reload
		mApp.waitForEnd(XHEventCode.HTTP_GetNeabyrShowList);
		mApp.click(list, R.id.add);
		Around_ShowActivity show = mApp.waitForScreen(Around_ShowActivity.class);
		mApp.waitForView(show, R.id.send3);
		// The third option costs 600 coins.
		assertEquals("24 hours(600 coins)", ((TextView) show.findViewById(R.id.send3)).getText().toString());
		mApp.click(show, R.id.send3);
		assertEquals(show.getString(R.string.around_show_success), mApp.waitForToast());
		mApp.waitForShown(Around_ListModeActivity.class);
		final HorizontalVariableListView gallery = (HorizontalVariableListView) list.findViewById(R.id.gallery);
		// After the show, Ann is added as the gallery's second item.
		mApp.waitUntil("me in the gallery", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return gallery.getAdapter().getCount() == 2;
			}
		});
		assertEquals(ann, ((GroundUser) gallery.getAdapter().getItem(1)).getId());

		// 1000 coins less the 600 paid leave too few for it again
		mApp.click(list, R.id.add);
		show = mApp.waitForScreen(Around_ShowActivity.class);
		mApp.waitForView(show, R.id.send3);
		// The same 600-coin option again: the balance left must bring up the yes/no dialog, which
		// is then answered no.
		mApp.click(show, R.id.send3);
		assertEquals(show.getString(R.string.toast_gold_not_enough), waitForDialog());
		mApp.answerDialog(false);
	}

	@Test
	public void massGreetingReachesTheStrangersOfTheCityChosen() throws Exception {
		addUser(BOB, "Bob", "1");
		addUser(CAT, "Cat", "2");
		String ann = addUser(ANN, "Ann", "2");
		// Bob and Cat are placed in Shanghai, far from Ann's point, so only the city choice can
		// reach them.
		placeUser(BOB, 31.2404, 121.4737);
		placeUser(CAT, 31.2304, 121.4837);
		Around_ListModeActivity list = openNearby(ANN, 39.9042, 116.4074);
		mApp.clickText(showTabs(list), R.string.around_mapmode);
		mApp.click(mApp.waitForShown(Around_MapModeActivity.class), R.id.enter);
		Around_AccostHelperActivity helper = mApp.waitForScreen(Around_AccostHelperActivity.class);
		// The helper has loaded once its count text reads 50.
		mApp.waitForText(helper, R.id.up50, helper.getString(R.string.around_accosethelp_send50msg, "50"));
		mApp.click(helper, R.id.selectcity);
		Around_SelectCityActivity cities = mApp.waitForScreen(Around_SelectCityActivity.class);
		// Typing filters the city list, and "shangh" must leave exactly one city.
		mApp.type(cities, R.id.inputcityname, "shangh");
		mApp.pump();
		ListView lv = (ListView) cities.findViewById(R.id.lv);
		assertEquals("[上海]", rows(lv, R.id.cityname).toString());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		mApp.pump();
		helper = mApp.waitForScreen(Around_AccostHelperActivity.class);
		// Once chosen, the city fills the selector twice over.
		assertEquals("上海 上海", ((TextView) helper.findViewById(R.id.selectcity)).getText().toString());
		mApp.type(helper, R.id.editview, "Hello from Ann");
		mApp.clickText(helper, R.string.around_filter_send);
		Around_SendMsgActivity send = mApp.waitForScreen(Around_SendMsgActivity.class);
		// The send screen shows its count only after timed work. Each round moves the main
		// looper's clock by one second, for up to ten rounds, before the final wait checks the
		// text.
		for (int i = 0; i < 10 && !send.findViewById(R.id.sendnumber).isShown(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			mApp.pump();
		}
		mApp.waitForText(send, R.id.sendnumber, send.getString(R.string.around_accosethelp_sendnum, "50"));
		logOut();

		// a woman of Shanghai (the sex chosen by default) gets it over IM
		mApp.logIn(CAT, PWD);
		// Cat's stored chat with Ann must hold exactly this one message; Bob, who is male, is not
		// sent it.
		waitForMessage(ann, "Hello from Ann");
	}

	@Test
	public void hotPhotosShowTheMostLikedFirstAndOpenTheViewer() throws Exception {
		addUser(BOB, "Bob", "1");
		addUser(ANN, "Ann", "2");
		mApp.logIn(BOB, PWD);
		// addPhoto returns the new photo's id, and the lake photo is the one liked below.
		String lake = mApp.addPhoto("At the lake");
		mApp.addPhoto("On the hill");
		logOut();
		mApp.logIn(ANN, PWD);
		// Ann likes the lake photo through the event, so it ranks first with one person.
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_PhotoSendLike, lake).isSuccess());

		mApp.pressBack();
		mApp.openPlugin(Hot_TabActivity.class);
		Hot_hotPhotoActivity hot = mApp.waitForShown(Hot_hotPhotoActivity.class);
		final ListView lv = (ListView) hot.findViewById(R.id.lv);
		mApp.waitUntil("two hot photos", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return lv.findViewById(R.id.hotphoto_photo2) != null && lv.findViewById(R.id.hotphoto_photo2).isShown();
			}
		});
		View first = lv.findViewById(R.id.hotphoto_photo1);
		// The first cell reads the like count followed by the people string, here "1".
		assertEquals("1" + hot.getString(R.string.people), ((TextView) first.findViewById(R.id.hot_text)).getText().toString());
		first.performClick();
		mApp.pump();
		// The viewer receives the photo in its "pid" extra.
		assertEquals(lake, mApp.waitForScreen(HotAlbumActivity.class).getIntent().getStringExtra("pid"));
	}

	@Test
	public void newestPhotosShowTheLatestFirstAndOpenTheViewer() throws Exception {
		addUser(BOB, "Bob", "1");
		mApp.logIn(BOB, PWD);
		mApp.addPhoto("At the lake");
		String hill = mApp.addPhoto("On the hill");
		Hot_newPhotoActivity newest = mApp.launchInMain(Hot_newPhotoActivity.class, null);
		final ListView lv = (ListView) newest.findViewById(R.id.lv);
		mApp.waitUntil("two new photos", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return lv.findViewById(R.id.new_image2) != null && lv.findViewById(R.id.new_image2).isShown();
			}
		});
		// The hill photo, added last, shows first.
		lv.findViewById(R.id.new_image1).performClick();
		mApp.pump();
		assertEquals(hill, mApp.waitForScreen(HotAlbumActivity.class).getIntent().getStringExtra("pid"));
	}

	@Test
	public void wealthRankingShowsMyRankAndEveryonesPoints() throws Exception {
		String bob = addUser(BOB, "Bob", "1");
		addUser(CAT, "Cat", "2");
		addUser(ANN, "Ann", "2");
		Hot_WealthActivity wealth = openHotTab(R.string.hot_wealth, Hot_WealthActivity.class);
		ListView lv = (ListView) wealth.findViewById(R.id.lv);
		// Everyone starts alike. The first row is the logged-in user's own, and Ann appears again
		// at the end. Ties keep registration order, so Bob is 1, Cat 2 and Ann 3.
		waitForRows(lv, R.id.name, "[Ann, Bob, Cat, Ann]");
		// mine on top (ties in the order registered), then everyone's
		assertEquals("[3, 1, 2, 3]", rows(lv, R.id.rank).toString());
		// rows() keeps only shown views: one row shows a charm view, the other three a wealth
		// view, each 500.
		assertEquals("[500]", rows(lv, R.id.charm).toString());
		assertEquals("[500, 500, 500]", rows(lv, R.id.wealth).toString());
		// rowOf returns an adapter position; subtracting the first visible position turns it into
		// a child index.
		lv.getChildAt(rowOf(lv, R.id.name, "Bob") - lv.getFirstVisiblePosition()).performClick();
		mApp.pump();
		assertEquals(bob, homePage());
	}

	@Test
	public void charmRankingShowsMyRankAndEveryonesCharm() throws Exception {
		addUser(BOB, "Bob", "1");
		String cat = addUser(CAT, "Cat", "2");
		addUser(ANN, "Ann", "2");
		Hot_CharmActivity charm = openHotTab(R.string.hot_glamour, Hot_CharmActivity.class);
		ListView lv = (ListView) charm.findViewById(R.id.lv);
		waitForRows(lv, R.id.name, "[Ann, Bob, Cat, Ann]");
		assertEquals("[3, 1, 2, 3]", rows(lv, R.id.rank).toString());
		// On the charm tab the three other rows show 0 in their wealth view.
		assertEquals("[0, 0, 0]", rows(lv, R.id.wealth).toString());
		lv.getChildAt(rowOf(lv, R.id.name, "Cat") - lv.getFirstVisiblePosition()).performClick();
		mApp.pump();
		assertEquals(cat, homePage());
	}

	@Test
	public void advancedSearchByConditionsThenByName() throws Exception {
		addUser(BOB, "Bob", "1");
		String cat = addUser(CAT, "Cat", "2");
		addUser(ANN, "Ann", "2");
		placeUser(BOB, 39.9132, 116.4074);
		// Cat is 0.1° of longitude east of Ann, about 8.53 km and inside 10 km; Bob is male, so
		// the Female condition drops him.
		placeUser(CAT, 39.9042, 116.5074);
		openNearby(ANN, 39.9042, 116.4074);
		// Leaves nearby so that the menu can open the search plugin.
		mApp.pressBack();
		mApp.openPlugin(AdvancedSearchActivity.class);
		AdvancedSearchActivity search = mApp.waitForScreen(AdvancedSearchActivity.class);
		mApp.click(search, R.id.edit_1);
		mApp.chooseMenuItem("Female");
		mApp.click(search, R.id.edit_5);
		mApp.chooseMenuItem("Within 10 km");
		mApp.clickText(search, R.string.search);
		AdvancedSearchResultActivity result = mApp.waitForScreen(AdvancedSearchResultActivity.class);
		ListView lv = (ListView) result.findViewById(R.id.lv);
		waitForRows(lv, R.id.tvName1, "[Cat]");
		assertEquals("8.53km", rows(lv, R.id.tvDistance1).get(0));
		mApp.click(result, R.id.view1);
		assertEquals(cat, homePage());

		// a name (any part, any case) takes the place of the conditions
		mApp.pressBack();
		// The two backs leave the home page and the result screen, returning to the search form.
		mApp.pressBack();
		search = mApp.waitForScreen(AdvancedSearchActivity.class);
		// "bo" matches part of Bob's name in another case; with a name given, the earlier
		// conditions are not applied.
		mApp.type(search, R.id.et, "bo");
		mApp.clickText(search, R.string.search);
		result = mApp.waitForScreen(AdvancedSearchResultActivity.class);
		waitForRows((ListView) result.findViewById(R.id.lv), R.id.tvName1, "[Bob]");
	}

	@Test
	public void mapSearchShowsThePeopleOfTheAreaAndOpensAHomePage() throws Exception {
		String bob = addUser(BOB, "Bob", "1");
		addUser(CAT, "Cat", "2");
		addUser(ANN, "Ann", "2");
		placeUser(BOB, 39.9132, 116.4074);
		// Cat is 0.03° of latitude south, about 3.3 km away; only Bob's point is tapped.
		placeUser(CAT, 39.8742, 116.4074);
		openNearby(ANN, 39.9042, 116.4074);
		Bundle extras = new Bundle();
		extras.putDouble("lat", 39.9042);
		extras.putDouble("lng", 116.4074);
		AdvancedSearchMapActivity map = mApp.launchInMain(AdvancedSearchMapActivity.class, extras);
		final SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		final Point p = fragment.getMap().getProjection().toScreenLocation(new LatLng(39.9132, 116.4074));
		// The tap repeats on every poll until one opens a home page.
		mApp.waitUntil("Bob's home page", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				tap(fragment.getView(), p.x, p.y - 4);
				return mApp.current() instanceof OtherHomePageActivity;
			}
		});
		assertEquals(bob, homePage());
	}

	@Test
	public void globalFocusWallShowsTheHighestBidsFirst() throws Exception {
		String bob = addUser(BOB, "Bob", "1");
		String cat = addUser(CAT, "Cat", "2");
		addUser(ANN, "Ann", "2");
		// The wheel index maps to 200 plus 50 per step. Bob bids 300 (index 2) on an empty wall,
		// then Cat bids 250 (index 1) while Bob's 300 is shown as the top.
		bid(BOB, 2, "0");
		logOut();
		bid(CAT, 1, "300");
		logOut();
		mApp.logIn(ANN, PWD);
		mApp.pressBack();
		mApp.openPlugin(GlobalFocusActivity.class);
		GlobalFocusActivity wall = mApp.waitForScreen(GlobalFocusActivity.class);
		ListView lv = (ListView) wall.findViewById(R.id.lv);
		// Waits until the list has filled before the top slots' tags are read.
		waitForRows(lv, R.id.tvTime2, "[1 hours]");
		// Each top slot carries its GlobalFocus in the view tag; Bob's 300 outranks Cat's 250.
		assertEquals(bob, ((GlobalFocus) wall.findViewById(R.id.ivTop1).getTag()).getId());
		assertEquals(cat, ((GlobalFocus) wall.findViewById(R.id.ivTop2).getTag()).getId());
		assertEquals("[1 hours]", rows(lv, R.id.tvTime1).toString());
		mApp.click(wall, R.id.ivTop2);
		assertEquals(cat, homePage());
	}

	@Test
	public void bidForGlobalFocusTakesCoinsAndTheWallShowsMe() throws Exception {
		addUser(BOB, "Bob", "1");
		addUser(CAT, "Cat", "2");
		String ann = addUser(ANN, "Ann", "2");
		// Bob bids 250 (index 1) on an empty wall, Cat 300 (index 2) over Bob's 250, and Ann 400
		// (index 4) over Cat's 300.
		bid(BOB, 1, "0");
		logOut();
		bid(CAT, 2, "250");
		logOut();
		GlobalFocusBidActivity bid = bid(ANN, 4, "300");
		assertEquals(bid.getString(R.string.global_focus_bid_success), mApp.waitForToast());
		GlobalFocusActivity wall = mApp.waitForScreen(GlobalFocusActivity.class);
		final View top = wall.findViewById(R.id.ivTop1);
		mApp.waitUntil("me on top", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The tag stays unset until the wall reloads, so null is checked before the cast.
				return top.getTag() != null && ann.equals(((GlobalFocus) top.getTag()).getId());
			}
		});

		// 1000 coins less the 400 bid leave too few for 1000
		mApp.clickText(wall, R.string.global_focus_show_me);
		bid = mApp.waitForScreen(GlobalFocusBidActivity.class);
		// Ann's 400 now shows as the top bid; index 16 asks 200 + 16 × 50 = 1000.
		mApp.waitForText(bid, R.id.tvTopBid, bid.getString(R.string.global_focus_tip2, 400));
		((WheelView) bid.findViewById(R.id.wvPrice)).setCurrentItem(16);
		mApp.click(bid, R.id.btnOK);
		assertEquals(bid.getString(R.string.toast_gold_not_enough), waitForDialog());
		mApp.answerDialog(false);
	}

	/**
	 * Logs in, opens the global focus, its bid screen (checking the top bid it shows), picks the
	 * price at the index (200 and 50 more a step) and bids.
	 */
	private GlobalFocusBidActivity bid(String email, int price, String topBid) throws Exception {
		mApp.logIn(email, PWD);
		mApp.pressBack();
		mApp.openPlugin(GlobalFocusActivity.class);
		GlobalFocusActivity wall = mApp.waitForScreen(GlobalFocusActivity.class);
		// the wall loaded: a bid's reload is not taken while the first load runs
		mApp.waitForEnd(XHEventCode.HTTP_GetGlobalFocus);
		mApp.clickText(wall, R.string.global_focus_show_me);
		GlobalFocusBidActivity bid = mApp.waitForScreen(GlobalFocusBidActivity.class);
		// Waiting for the shown top bid both checks topBid and ensures the screen has loaded
		// before the wheel is set.
		mApp.waitForText(bid, R.id.tvTopBid, bid.getString(R.string.global_focus_tip2, topBid));
		((WheelView) bid.findViewById(R.id.wvPrice)).setCurrentItem(price);
		mApp.click(bid, R.id.btnOK);
		// Returns without waiting for the outcome; each caller waits for its toast or dialog.
		return bid;
	}

	/** Logs Ann in and opens the hot square's tab. */
	private <T extends Activity> T openHotTab(int tab, Class<T> cls) throws Exception {
		mApp.logIn(ANN, PWD);
		mApp.pressBack();
		mApp.openPlugin(Hot_TabActivity.class);
		mApp.clickText(mApp.waitForScreen(Hot_TabActivity.class), tab);
		return mApp.waitForShown(cls);
	}

	/** Waits for the app's yes/no dialog; returns its message. */
	private String waitForDialog() throws Exception {
		mApp.waitUntil("a dialog", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The latest dialog must be the app's XDialog and showing; any other dialog does
				// not end the wait.
				return ShadowDialog.getLatestDialog() instanceof XDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/** Waits until a message of the chat with the user reads the text. */
	private void waitForMessage(final String from, final String text) throws Exception {
		mApp.waitUntil("the message " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				List<XMessage> xms = MessageRunners.readMessages(from, null);
				// Exactly one stored message is required, so a duplicate send also fails the wait.
				return xms.size() == 1 && text.equals(xms.get(0).getContent());
			}
		});
	}

	/** Waits until the list's rows read the texts. */
	private void waitForRows(final ListView lv, final int viewId, final String texts) throws Exception {
		mApp.waitUntil("rows " + texts, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The whole list's string is compared, so the count and order of shown rows must
				// match, for example "[Bob, Cat]".
				return texts.equals(rows(lv, viewId).toString());
			}
		});
	}

	/** The title shows the tab bar (each tab's title hides or shows it). */
	private Around_TabActivity showTabs(Activity screen) throws Exception {
		Around_TabActivity tabs = mApp.waitForScreen(Around_TabActivity.class);
		// The title toggles the tab bar, so it is clicked only while the bar is hidden.
		if (!tabs.findViewById(android.R.id.tabs).isShown()) {
			mApp.clickText(screen, R.string.around_userlist);
		}
		return tabs;
	}

	/** A tap at the point of the view. */
	private static void tap(View v, int x, int y) {
		// Both events share one down time, and the up event follows 50 ms later at the same point,
		// making a short tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Waits for the home page of another user; returns its user id. */
	private String homePage() throws Exception {
		return mApp.waitForScreen(OtherHomePageActivity.class).getIntent().getStringExtra("id");
	}

	/** The list position of the row whose view reads the text. */
	private static int rowOf(ListView lv, int viewId, String text) {
		// Only the laid-out children are searched, so a row scrolled out of view is not found and
		// the method throws.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(viewId);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				// Turns the child index back into an adapter position.
				return lv.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError("no row reads " + text);
	}

	/** Registers a user of the sex ("1" male, "2" female) as EmailRegisterActivity does; returns its uid. */
	private String addUser(String email, String name, String sex) throws Exception {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("type", "1");
		// The login name is the email joined by "-" to the SHA-1 of the email with
		// XHApplication.KEY_HTTP appended.
		values.put("loginuser", email + "-" + Encrypter.encryptBySHA1(email + XHApplication.KEY_HTTP));
		values.put("password", Encrypter.encryptByMD5(PWD));
		values.put("name", name);
		values.put("sex", sex);
		Event e = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_NormalRegister, values);
		assertTrue(e.isSuccess());
		// The event's first return parameter is the new user's uid.
		return (String) e.getReturnParamAtIndex(0);
	}

	/**
	 * The device goes to the point. A new process (another user's device) has no fix of the last
	 * user's: the app's location service takes this device's.
	 */
	private void moveTo(final double lat, final double lng) throws Exception {
		mApp.setLocation(lat, lng);
		// The request makes the location manager take a new fix; the listener is empty because the
		// wait polls getLastKnownLocation instead.
		XLocationManager.requestGetLocation(new XLocationManager.OnGetLocationListener() {
			@Override
			public void onGetLocationFinished(com.amap.api.location.AMapLocation location, boolean bSuccess) {
			}
		});
		mApp.waitUntil("the fix", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The coordinates are compared exactly, since the fix must be the very point set.
				return XLocationManager.getLastKnownLocation() != null && XLocationManager.getLastKnownLocation().getLatitude() == lat
						&& XLocationManager.getLastKnownLocation().getLongitude() == lng;
			}
		});
	}

	/** The user logs in at the point and opens nearby (its app sends its position), then leaves. */
	private void placeUser(String email, double lat, double lng) throws Exception {
		openNearby(email, lat, lng);
		logOut();
	}

	/** Logs out in the settings, so that the next user logs in on the login screen. */
	private void logOut() throws Exception {
		mApp.logOut();
		// The app is closed as well as logged out, so the next user starts it anew.
		mApp.closeApp();
	}

	/** Logs in at the point and opens nearby from the menu; returns its list once loaded. */
	private Around_ListModeActivity openNearby(String email, double lat, double lng) throws Exception {
		moveTo(lat, lng);
		mApp.logIn(email, PWD);
		// A one-element array lets the anonymous listener set a flag that the wait reads.
		final boolean[] loaded = new boolean[1];
		EventManager.OnEventListener listener = new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				loaded[0] = true;
			}
		};
		// The listener is registered before the plugin opens, so the end of the first
		// HTTP_GetNearbyUserList cannot pass unseen.
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_GetNearbyUserList, listener, true);
		mApp.pressBack();
		mApp.openPlugin(Around_TabActivity.class);
		mApp.waitUntil("nearby loaded", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return loaded[0];
			}
		});
		return mApp.waitForShown(Around_ListModeActivity.class);
	}

	/** The texts of the view in the list's rows shown, top down. */
	private static List<String> rows(ListView lv, int viewId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(viewId);
			// Hidden views are skipped, so a row counts only where this view is visible, which the
			// grid and ranking checks rely on.
			if (v instanceof TextView && v.isShown()) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}
}
