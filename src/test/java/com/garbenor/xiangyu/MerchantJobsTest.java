/*
 * Runs end-to-end Robolectric tests of the merchant features, each starting from a login and
 * driving the real screens through AppHarness: clicks, typing, back presses, and waits for
 * screens, rows, texts and toasts. Most tests call openFinder, which registers a user, sets the
 * device position and logs in, and then openMerchant, which walks from the finder's nearby grid
 * through the list screen to a merchant's detail page. Intents leaving the app (dial, map, SMS,
 * picture chooser, crop) are awaited with waitForOutside, and the picture ones are answered with
 * answer. The private helpers at the end search view trees for lists, rows and text.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.garbenor.core.FilePaths;
import com.garbenor.xiangyu.activity.AuthActivity;
import com.garbenor.xiangyu.activity.DraftPhotoActivity;
import com.garbenor.xiangyu.activity.FMChartsActivity;
import com.garbenor.xiangyu.activity.FMCityListActivity;
import com.garbenor.xiangyu.activity.FMGridModeActivity;
import com.garbenor.xiangyu.activity.FMListModeActivity;
import com.garbenor.xiangyu.activity.FMMapModeActivity;
import com.garbenor.xiangyu.activity.FMSearchActivity;
import com.garbenor.xiangyu.activity.FMSearchResultActivity;
import com.garbenor.xiangyu.activity.FindMerchantActivity;
import com.garbenor.xiangyu.activity.InputNameActivity;
import com.garbenor.xiangyu.activity.MerchantBookListActivity;
import com.garbenor.xiangyu.activity.MerchantCommentsListActivity;
import com.garbenor.xiangyu.activity.MerchantCommentsReplyActivity;
import com.garbenor.xiangyu.activity.MerchantDetailActivity;
import com.garbenor.xiangyu.activity.MerchantFansListActivity;
import com.garbenor.xiangyu.activity.MerchantLookPhotoDetailActivity;
import com.garbenor.xiangyu.activity.MerchantNearbyPeopleActivity;
import com.garbenor.xiangyu.activity.MerchantPhotoCommentActivity;
import com.garbenor.xiangyu.activity.MerchantPhotoDetailActivity;
import com.garbenor.xiangyu.activity.MerchantPhotoRelationActivity;
import com.garbenor.xiangyu.activity.MerchantPhotoReplyActivity;
import com.garbenor.xiangyu.activity.MerchantPhotosTabActivity;
import com.garbenor.xiangyu.activity.MerchantPreferentialListActivity;
import com.garbenor.xiangyu.activity.MerchantRecommendActivity;
import com.garbenor.xiangyu.activity.MerchantRoomBookActivity;
import com.garbenor.xiangyu.activity.MerchantSignListActivity;
import com.garbenor.xiangyu.activity.MoreSetActivity;
import com.garbenor.xiangyu.activity.PhotoDetailActivity;
import com.garbenor.xiangyu.activity.RegistrationActivity;
import com.garbenor.xiangyu.activity.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The merchant jobs (find, browse, a merchant's page, follow, check in, review, photos, book,
 * share), each from the app's start against the backend stand-in, driven on the screens. The
 * device is in Tai'an, near the merchants of the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class MerchantJobsTest {

	/** The device's position: Tai'an, by the Dai Temple. */
	private static final double LAT = 36.1945;
	/**
	 * Used with LAT only by openFinder, which sets this position before each login. Tests that log
	 * in without openFinder get no position from here.
	 */
	private static final double LNG = 117.0900;

	/**
	 * JUnit makes a new test instance per test method, so each test gets its own harness. setUp
	 * and tearDown bracket its use.
	 */
	private final AppHarness mApp = new AppHarness();

	@Before
	public void setUp() throws Exception {
		// Must run before setAddress and before any addUser or logIn call in a test, since those
		// work on the harness this call prepares.
		mApp.setUp();
		// Only the province and the city are given; the last two address parts stay null. The
		// finder's city label is later expected to read the same city as this address.
		mApp.setAddress("山东省", "泰安市", null, null);
	}

	@After
	public void tearDown() {
		// Runs after every test, including those that close the app or log out midway.
		mApp.tearDown();
	}

	@Test
	public void finderShowsTheCityOfThePositionItsGridsAndAds() throws Exception {
		// The nearby grid must be loaded before the all-merchants switch, so the test waits for
		// its "Entertainment" cell first.
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		mApp.waitForRow((GridView) finder.findViewById(R.id.nearmerchant_gdw), "Entertainment");
		mApp.click(finder, R.id.allmerchant_txt);
		GridView categories = (GridView) finder.findViewById(R.id.merchantchose_gdw);
		// Waits for a known category, then checks that "Barbecue" is absent, so the category grid
		// holds only the city's categories and not a fixed set.
		mApp.waitForRow(categories, "Noodles");
		assertTrue(AppHarness.rowOf(categories, "Barbecue") < 0);
		mApp.waitForRow((GridView) finder.findViewById(R.id.merchantcity_gdw), "Daiyue District");
		ViewFlipper ads = (ViewFlipper) finder.findViewById(R.id.viewFlipper);
		// The flipper gets its ad views only once the ad request has answered. The test expects
		// exactly two ads and reads the first as a TextView.
		mApp.waitUntil("the ads", () -> ads.getChildCount() == 2);
		TextView ad = (TextView) ads.getChildAt(0);
		assertEquals("Tai'an food week: hot pot 20% off", ad.getText().toString());
		ad.performClick();
		// performClick only queues the screen change; pump runs the queued work so that the web
		// view screen can start.
		mApp.pump();
		WebViewActivity page = mApp.waitForScreen(WebViewActivity.class);
		// The ad's link reaches the web page screen through the EXTRA_URL extra of its intent.
		assertEquals("http://admin.example/ad/foodweek.html", page.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
	}

	@Test
	public void withNoFixTheFinderBindsTheDefaultCity() throws Exception {
		mApp.addUser("ann@test.example", "secret1", "Ann");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both GPS and network providers off, the app gets no position at all. This test also
		// skips openFinder, so setLocation is never called.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		mApp.logIn("ann@test.example", "secret1");
		FindMerchantActivity finder = mApp.waitForScreen(FindMerchantActivity.class);
		// Even without a position, the label is expected to read the same city that setUp put in
		// the address.
		mApp.waitForText(finder, R.id.cityname_txt, "泰安");
		mApp.click(finder, R.id.allmerchant_txt);
		// The district grid is shown only after the all-merchants switch, and its rows come from
		// the city that was bound.
		mApp.waitForRow((GridView) finder.findViewById(R.id.merchantcity_gdw), "Daiyue District");
	}

	@Test
	public void anotherCityChosenFromTheIndexedListReloadsTheFinder() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		mApp.click(finder, R.id.cityname_txt);
		FMCityListActivity cities = mApp.waitForScreen(FMCityListActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.lv);
		// Waits for the full list of 7 cities before typing, so the filtered count below is
		// compared against a loaded list.
		waitForRows(list, 7);
		// "jn" narrows the list to one row, which shows that the filter matches the typed letters
		// against an index of the city names, not only their text.
		mApp.type(cities, R.id.inputcityname, "jn");
		waitForRows(list, 1);
		mApp.clickRow(list, "济南");
		// After the pick, the finder screen comes back with the new city. The test goes on using
		// the earlier finder reference, so it relies on the same activity instance being resumed.
		mApp.waitForText(mApp.waitForScreen(FindMerchantActivity.class), R.id.cityname_txt, "济南");
		mApp.click(finder, R.id.allmerchant_txt);
		// The districts change with the chosen city, so the page data was requested again for it.
		mApp.waitForRow((GridView) finder.findViewById(R.id.merchantcity_gdw), "Lixia District");
	}

	@Test
	public void foodNearbyListedSortedShownOnTheMapAndInTheGrid() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		mApp.clickRow((GridView) finder.findViewById(R.id.nearmerchant_gdw), "Food");
		// waitForShown is used here, and not waitForScreen, for the list-mode screen. openMerchant
		// does the same.
		FMListModeActivity list = mApp.waitForShown(FMListModeActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv);
		waitForRows(rows, 2);
		// Default order: the hot pot is listed above the noodles. The sort below reverses this.
		assertTrue(above(rows, "Mount Tai Hot Pot", "Daimiao Noodles"));
		mApp.click(list, R.id.defaul);
		// The sort menu opens from the defaul button. Its lright list holds the sort choices,
		// matched here by the fm_downtoup text.
		mApp.clickRow((ListView) list.findViewById(R.id.lright), list.getString(R.string.fm_downtoup));
		// After the cheapest-first sort, the noodles must come above the hot pot, the opposite of
		// the order checked before.
		mApp.waitUntil("cheapest first", () -> above(rows, "Daimiao Noodles", "Mount Tai Hot Pot"));

		mApp.clickText(list, R.string.merchant_listmode);
		// The mode button opens a choice that belongs to whatever mApp.current() returns, not to
		// the list screen, so the grid choice is clicked there.
		mApp.clickText(mApp.current(), R.string.gridmode);
		FMGridModeActivity grid = mApp.waitForShown(FMGridModeActivity.class);
		mApp.waitForRow((ListView) grid.findViewById(R.id.lv), "Daimiao Noodles");

		mApp.clickText(grid, R.string.merchant_gridmode);
		mApp.clickText(mApp.current(), R.string.mapmode);
		FMMapModeActivity map = mApp.waitForShown(FMMapModeActivity.class);
		SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		// The map and its marker load asynchronously, so the tap is retried inside waitUntil until
		// a dialog shows. Each try projects the merchant coordinates to screen pixels and taps 4
		// pixels above that point.
		mApp.waitUntil("the food merchants' marker", () -> {
			Point p = fragment.getMap().getProjection().toScreenLocation(new LatLng(36.1960, 117.0910));
			tap(fragment.getView(), p.x, p.y - 4);
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing();
		});
		// The marker's dialog holds a grid of the merchants at that spot. Picking one opens its
		// detail page.
		mApp.clickRow((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv), "Daimiao Noodles");
		mApp.waitForText(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvName, "Daimiao Noodles");
	}

	@Test
	public void searchByNameKeepsTheHistoryUntilCleared() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		mApp.click(finder, R.id.searchmerchant_edt);
		FMSearchActivity search = mApp.waitForScreen(FMSearchActivity.class);
		mApp.type(search, R.id.searchmerchant_edt, "hot pot");
		mApp.click(search, R.id.search_btn);
		// The search result comes from the search button, not from the keyboard's action.
		FMSearchResultActivity result = mApp.waitForScreen(FMSearchResultActivity.class);
		ListView rows = (ListView) result.findViewById(R.id.lv);
		waitForRows(rows, 1);
		mApp.waitForRow(rows, "Mount Tai Hot Pot");
		mApp.pressBack();
		// After back, the search screen is fetched again, and the old reference is dropped.
		search = mApp.waitForScreen(FMSearchActivity.class);
		ListView history = (ListView) search.findViewById(R.id.search_lv);
		// The term just searched is kept in the history list on the search screen.
		mApp.waitForRow(history, "hot pot");
		mApp.clickText(search, R.string.search_clean);
		waitForRows(history, 0);
		// Once the history is cleared, the clean row shows the no-record text in place of the
		// clear action.
		mApp.waitForText(search, R.id.clean, search.getString(R.string.search_norecord));
	}

	@Test
	public void chartsRankByFansAndStars() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		// Following the noodle shop first gives it one fan, so it should top the fan chart.
		mApp.click(openMerchant(finder, "Food", "Daimiao Noodles"), R.id.ivHeart);
		mApp.waitForToast();
		mApp.pressBack();
		// Two backs return from the detail page through the list screen to the finder.
		mApp.pressBack();
		mApp.click(mApp.waitForScreen(FindMerchantActivity.class), R.id.charts_layout);
		FMChartsActivity charts = mApp.waitForScreen(FMChartsActivity.class);
		ListView rows = (ListView) charts.findViewById(R.id.lv);
		// The chart is expected to list 9 merchants. rowReading then finds the row whose text
		// includes "1.", the first place.
		waitForRows(rows, 9);
		View first = rowReading(rows, "1.");
		// The first row must name the noodle shop and show 1, its single fan from the follow
		// above.
		assertTrue(AppHarness.reads(first, "Daimiao Noodles") && AppHarness.reads(first, "1"));
		mApp.click(charts, R.id.praise_txt);
		// Switching to the praise chart is detected by the praise title text appearing anywhere in
		// the window, since the list keeps the same view.
		mApp.waitUntil("the praise chart", () -> AppHarness.reads(charts.getWindow().getDecorView(), charts.getString(R.string.praise_list)));
		// The praise chart lists the same 9 merchants.
		waitForRows(rows, 9);
	}

	@Test
	public void merchantPageShowsItsInfoTabsPhoneAndMap() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		// The per-capita label is built from the string resource, the number and the money unit,
		// so the test builds the same text.
		mApp.waitForText(detail, R.id.tvPerCapita, detail.getString(R.string.per_capita) + "68" + detail.getString(R.string.money_unit));
		mApp.waitForText(detail, R.id.tvRecommend, "Lamb slices、Spicy broth");
		// the merchant's voice: downloaded at the first tap, then played
		mApp.click(detail, R.id.ivVoice);
		// The voice is cached at the path FilePaths derives from its URL, so the test reads the
		// file the download writes.
		final File voice = new File(FilePaths.getUrlFileCachePath("http://admin.example/art/hotpot-voice.wav"));
		mApp.waitUntil("the voice downloaded", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Ready once the file is longer than a bare 44-byte WAV header, so some sound data
				// has been written after it.
				return voice.length() > 44;
			}
		});
		mApp.click(detail, R.id.tvMyShare);
		// The intro tab's text is loaded only after the tab is chosen.
		mApp.waitForText(detail, R.id.tvIntro, "Hot pot by the Dai Temple since 1998.");
		mApp.click(detail, R.id.ivIntroPhone);
		// The phone icon opens a list dialog of numbers. Choosing one starts the dialer with a
		// tel: URI.
		chooseItem("05388000001");
		assertEquals("tel:05388000001", mApp.waitForOutside(Intent.ACTION_DIAL).getDataString());
		mApp.click(detail, R.id.ivIntroLocation);
		// The location icon sends a geo: URI built from the merchant's coordinates. Only the start
		// is compared, because more may follow the coordinates.
		assertTrue(mApp.waitForOutside(Intent.ACTION_VIEW).getDataString().startsWith("geo:36.196,117.091"));
		mApp.click(detail, R.id.tvMyInfo);
		// With no consumption records, the info tab shows the no-customer text.
		mApp.waitForText(detail, R.id.tvNoConsume, detail.getString(R.string.no_customer));
		mApp.waitForView(detail, R.id.tvNoConsume);
	}

	@Test
	public void followingTheMerchantFillsTheHeartAndCountsTheFan() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.ivHeart);
		// The follow request returns before the toast. The fans label and the heart icon then
		// change as well.
		assertEquals(detail.getString(R.string.toast_merchant_attention_success), mApp.waitForToast());
		// The fans label is the fans string, a line break, and the count.
		mApp.waitForText(detail, R.id.tvFans, detail.getString(R.string.fans) + "\n1");
		// drawableOf compares the resource id the heart was made from: full heart when following,
		// dark heart when not.
		assertEquals(R.drawable.home_fans_all_heart, drawableOf(detail, R.id.ivHeart));
		mApp.click(detail, R.id.ivHeart);
		// A second tap on the heart unfollows, reversing the count and the icon.
		assertEquals(detail.getString(R.string.toast_merchant_cancel_attention_success), mApp.waitForToast());
		mApp.waitForText(detail, R.id.tvFans, detail.getString(R.string.fans) + "\n0");
		assertEquals(R.drawable.home_fans_dark_heart, drawableOf(detail, R.id.ivHeart));
	}

	@Test
	public void checkingInListsTheUserAndCountsOnThePage() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.viewSign);
		MerchantSignListActivity signs = mApp.waitForScreen(MerchantSignListActivity.class);
		// The sign-in entry is on the sign list screen. It opens the same form class that reviews
		// use.
		mApp.clickText(signs, R.string.registration);
		RegistrationActivity sign = mApp.waitForScreen(RegistrationActivity.class);
		// Waits for the tip to show, so the form is ready before rate sets its fields.
		mApp.waitForView(sign, R.id.tvTip);
		rate(sign, "Spicy and the lamb is fresh");
		mApp.clickText(sign, R.string.finish);
		assertEquals(sign.getString(R.string.toast_comments_success), mApp.waitForToast());
		// The sign list screen is fetched again after the form closes, and its list must now
		// contain the user's name.
		mApp.waitForRow(listOf(mApp.waitForScreen(MerchantSignListActivity.class)), "Ann");
		mApp.pressBack();
		// Back on the detail page, the latest signer's name is shown.
		mApp.waitForText(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvSignName, "Ann");
		// The sign button's text carries the count in parentheses, built from merchant_sign, the
		// count and the tiao unit.
		mApp.waitForText(detail, R.id.viewSign, detail.getString(R.string.merchant_sign) + "(1" + detail.getString(R.string.tiao) + ")");
	}

	@Test
	public void aReviewNeedsScoresAndTenCharactersThenShowsOnThePage() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.tvComments);
		RegistrationActivity review = mApp.waitForScreen(RegistrationActivity.class);
		// Finishing with nothing filled in is refused first for missing scores, before the text is
		// checked.
		mApp.clickText(review, R.string.finish);
		assertEquals(review.getString(R.string.toast_merchant_comment_no_score), mApp.waitForToast());
		// "Too hot" is 7 characters, under the 10 needed, so scores are now set but the text is
		// refused.
		rate(review, "Too hot");
		mApp.clickText(review, R.string.finish);
		assertEquals(review.getString(R.string.toast_comment_short), mApp.waitForToast());
		mApp.type(review, R.id.et, "Spicy and the lamb is fresh");
		// The per-capita amount typed here replaces the shown value: 68 before the review, 80
		// after it.
		mApp.type(review, R.id.etPer, "80");
		mApp.clickText(review, R.string.finish);
		assertEquals(review.getString(R.string.toast_comments_success), mApp.waitForToast());
		mApp.waitForScreen(MerchantDetailActivity.class);
		// The detail page shows the new review's text once the form closes.
		mApp.waitForText(detail, R.id.tvCommentsInfo, "Spicy and the lamb is fresh");
		mApp.waitForText(detail, R.id.tvPerCapita, detail.getString(R.string.per_capita) + "80" + detail.getString(R.string.money_unit));
		// After this single review, the taste score shown is 8.0. rate picked tvTaste4 for it.
		mApp.waitForText(detail, R.id.tvTaste, "8.0");
	}

	@Test
	public void aReplyToAReviewShowsInTheReviews() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.tvComments);
		RegistrationActivity review = mApp.waitForScreen(RegistrationActivity.class);
		rate(review, "Spicy and the lamb is fresh");
		mApp.clickText(review, R.string.finish);
		// The success toast is awaited so that the review is stored before the review list is
		// opened.
		mApp.waitForToast();
		mApp.waitForText(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvCommentsInfo, "Spicy and the lamb is fresh");
		mApp.click(detail, R.id.viewComments);
		MerchantCommentsListActivity reviews = mApp.waitForScreen(MerchantCommentsListActivity.class);
		// Clicking a review row opens the reply screen for that review.
		mApp.clickRow(listOf(reviews), "Spicy and the lamb is fresh");
		MerchantCommentsReplyActivity reply = mApp.waitForScreen(MerchantCommentsReplyActivity.class);
		mApp.type(reply, R.id.et, "Thanks, come again");
		mApp.clickText(reply, R.string.ok);
		assertEquals(reply.getString(R.string.toast_reply_success), mApp.waitForToast());
		// The reply shows in the list as the reply label, a space, the replier's name, a colon and
		// the reply text.
		mApp.waitForRow(listOf(mApp.waitForScreen(MerchantCommentsListActivity.class)),
				reply.getString(R.string.reply) + " Ann:Thanks, come again");
	}

	@Test
	public void theMerchantsFansAndThePeopleNearIt() throws Exception {
		// A second user follows the merchant first, so that someone other than the viewer is a
		// fan.
		MerchantDetailActivity detail = openMerchant(openFinder("bob@test.example", "Bob"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.ivHeart);
		mApp.waitForToast();
		// The app must be closed between users, and logOut does both steps.
		logOut();

		// Both users went through openFinder, so both are at the same position near the merchant.
		// This is what puts the second user among the people nearby.
		detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.tvFans);
		// The fans list must show the second user's name.
		mApp.waitForRow(listOf(mApp.waitForScreen(MerchantFansListActivity.class)), "Bob");
		mApp.pressBack();
		mApp.click(mApp.waitForScreen(MerchantDetailActivity.class), R.id.viewNearby);
		MerchantNearbyPeopleActivity nearby = mApp.waitForScreen(MerchantNearbyPeopleActivity.class);
		mApp.waitForRow(listOf(nearby), "Bob");
		// The nearby screen also shows its tip view along with the rows.
		mApp.waitForView(nearby, R.id.viewTip);
	}

	@Test
	public void photosBySortOtherPhotosAndRecommendations() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.ivPhoto1);
		MerchantPhotosTabActivity photos = mApp.waitForScreen(MerchantPhotosTabActivity.class);
		// The photos screen pages its lists, so waitForList searches the whole window for the list
		// that holds the row.
		waitForList(photos, "Spicy broth");
		mApp.clickText(photos, R.string.other);
		// The "other" tab shows photos not filed under a dish, such as the kitchen.
		waitForList(photos, "Kitchen");
		mApp.pressBack();
		mApp.click(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvRecommend);
		MerchantRecommendActivity recommended = mApp.waitForScreen(MerchantRecommendActivity.class);
		// The recommended screen lists the same dishes as the detail page's recommend line.
		mApp.waitForRow(listOf(recommended), "Lamb slices");
		mApp.waitForRow(listOf(recommended), "Spicy broth");
	}

	@Test
	public void anAlbumPraisedCommentedRepliedRelatedAndAPhotoReported() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.ivPhoto1);
		MerchantPhotosTabActivity photos = mApp.waitForScreen(MerchantPhotosTabActivity.class);
		// clickOn clicks the cell inside the grid row, because a row of this list can hold several
		// photos.
		clickOn(waitForList(photos, "Lamb slices"), "Lamb slices");
		MerchantPhotoDetailActivity album = mApp.waitForScreen(MerchantPhotoDetailActivity.class);
		// The album header counts the merchants that have this dish: 2, which matches the related
		// merchant listed below.
		mApp.waitForText(album, R.id.tvMerchantNum, album.getString(R.string.photo_merchant_num, "2"));
		mApp.click(album, R.id.ivPraise);
		// One praise makes the praise count read 1 and the people unit.
		mApp.waitForText(album, R.id.tvNum, "1" + album.getString(R.string.people));
		mApp.click(album, R.id.ivComment);
		MerchantPhotoCommentActivity comment = mApp.waitForScreen(MerchantPhotoCommentActivity.class);
		((RatingBar) comment.findViewById(R.id.rb)).setRating(4.5f);
		mApp.type(comment, R.id.et, "Tender, thin and worth it");
		mApp.clickText(comment, R.string.finish);
		assertEquals(comment.getString(R.string.toast_comment_success), mApp.waitForToast());
		// The album screen is fetched again after the comment screen closes, and the new reference
		// is used for the reply below.
		album = mApp.waitForScreen(MerchantPhotoDetailActivity.class);
		mApp.clickRow(listOf(album), "Tender, thin and worth it");
		MerchantPhotoReplyActivity reply = mApp.waitForScreen(MerchantPhotoReplyActivity.class);
		mApp.type(reply, R.id.et, "Agreed");
		mApp.clickText(reply, R.string.ok);
		assertEquals(reply.getString(R.string.toast_reply_success), mApp.waitForToast());
		// The reply appears as the reply label, a space, the replier's name, a colon and the text.
		mApp.waitForRow(listOf(mApp.waitForScreen(MerchantPhotoDetailActivity.class)), reply.getString(R.string.reply) + " Ann:Agreed");

		mApp.click(album, R.id.viewRelated);
		MerchantPhotoRelationActivity related = mApp.waitForScreen(MerchantPhotoRelationActivity.class);
		// The related screen lists other merchants that have the same dish.
		mApp.waitForRow(listOf(related), "Quancheng Hot Pot");
		mApp.pressBack();
		mApp.click(mApp.waitForScreen(MerchantPhotoDetailActivity.class), R.id.view1);
		MerchantLookPhotoDetailActivity photo = mApp.waitForScreen(MerchantLookPhotoDetailActivity.class);
		// The title picture button on the single-photo screen opens a menu. Reporting and saving
		// are each reached by reopening it.
		clickTitleImage(photo);
		mApp.chooseMenuItem(R.string.photo_reportpic);
		assertEquals(photo.getString(R.string.toast_report_success), mApp.waitForToast());
		clickTitleImage(photo);
		mApp.chooseMenuItem(R.string.photo_savepic);
		assertEquals(photo.getString(R.string.toast_save_success), mApp.waitForToast());
	}

	@Test
	public void twoCommentsInAnAlbumBothShowAtOnce() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.ivPhoto1);
		// The first "Lamb slices" photo of the merchant opens its album.
		clickOn(waitForList(mApp.waitForScreen(MerchantPhotosTabActivity.class), "Lamb slices"), "Lamb slices");
		MerchantPhotoDetailActivity album = mApp.waitForScreen(MerchantPhotoDetailActivity.class);
		for (String text : new String[] { "Tender and thin", "Worth a second plate" }) {
			mApp.click(album, R.id.ivComment);
			// Each comment opens a new comment screen, and the album is fetched again after each
			// one, so both comments are checked on the current instance.
			MerchantPhotoCommentActivity comment = mApp.waitForScreen(MerchantPhotoCommentActivity.class);
			mApp.type(comment, R.id.et, text);
			mApp.clickText(comment, R.string.finish);
			assertEquals(comment.getString(R.string.toast_comment_success), mApp.waitForToast());
			album = mApp.waitForScreen(MerchantPhotoDetailActivity.class);
			mApp.waitForRow(listOf(album), text);
		}
		// The count string is formatted with "2". The first comment is then checked again, so the
		// second did not replace it.
		mApp.waitForText(album, R.id.tvComment, album.getString(R.string.photo_comment_num, "2"));
		mApp.waitForRow(listOf(album), "Tender and thin");
	}

	@Test
	public void anUploadedPhotoNeedsANameThenJoinsTheMerchantsPhotos() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.ivPhoto1);
		MerchantPhotosTabActivity photos = mApp.waitForScreen(MerchantPhotosTabActivity.class);
		waitForList(photos, "Spicy broth");
		// The title picture button opens a list dialog whose "photo" row starts the picture
		// chooser.
		clickTitleImage(photos);
		chooseItem(photos.getString(R.string.photo));
		takePicture();
		PhotoDetailActivity form = mApp.waitForScreen(PhotoDetailActivity.class);
		// Completing with no dish name is refused with disallow_save, before price and rating are
		// checked.
		mApp.clickText(form, R.string.complete);
		assertEquals(form.getString(R.string.disallow_save), mApp.waitForToast());

		mApp.click(form, R.id.input_foodname);
		InputNameActivity names = mApp.waitForScreen(InputNameActivity.class);
		// The name screen offers the merchant's existing dish names. A new name is typed here
		// instead.
		mApp.waitForRow((ListView) names.findViewById(R.id.lv), "Spicy broth");
		mApp.type(names, R.id.et, "Beef tripe");
		mApp.clickText(names, R.string.complete);
		mApp.waitForText(mApp.waitForScreen(PhotoDetailActivity.class), R.id.input_foodname, "Beef tripe");
		mApp.click(form, R.id.input_price);
		// The price is entered in a dialog, not on the form. Its et field and sure button are
		// reached through the latest dialog.
		Dialog price = ShadowDialog.getLatestDialog();
		((TextView) price.findViewById(R.id.et)).setText("36");
		price.findViewById(R.id.sure).performClick();
		((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
		mApp.clickText(form, R.string.complete);
		assertEquals(form.getString(R.string.toast_upload_success), mApp.waitForToast());
		// The new dish name shows in one of the merchant's photo lists after the upload.
		waitForList(mApp.waitForScreen(MerchantPhotosTabActivity.class), "Beef tripe");
	}

	@Test
	public void anUploadLeftOnBackIsKeptAsADraftAndSentFromTheDrafts() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.tvUpload);
		chooseItem(detail.getString(R.string.photo));
		takePicture();
		mApp.waitForScreen(PhotoDetailActivity.class);
		mApp.pressBack();
		// Back on the filled form asks whether to keep it. Answering yes saves it as a draft
		// before returning to the detail page.
		mApp.answerDialog(true);
		mApp.waitForScreen(MerchantDetailActivity.class);
		// Backs out through the screens until the finder is current. One more back then leaves the
		// finder, so that the settings can be opened as a plugin.
		while (!(mApp.current() instanceof FindMerchantActivity)) {
			mApp.pressBack();
		}
		mApp.pressBack();
		mApp.openPlugin(MoreSetActivity.class);
		mApp.click(mApp.waitForScreen(MoreSetActivity.class), R.id.mydraftbox);
		DraftPhotoActivity drafts = mApp.waitForScreen(DraftPhotoActivity.class);
		mApp.click(drafts, R.id.image);
		// Opening the draft brings back the same form. The test keeps this reference for the
		// rating and completion after the name screen closes.
		PhotoDetailActivity form = mApp.waitForScreen(PhotoDetailActivity.class);
		mApp.click(form, R.id.input_foodname);
		InputNameActivity names = mApp.waitForScreen(InputNameActivity.class);
		// Picks an existing dish name from the list instead of typing one.
		mApp.clickRow((ListView) names.findViewById(R.id.lv), "Lamb slices");
		mApp.clickText(names, R.string.complete);
		mApp.click(mApp.waitForScreen(PhotoDetailActivity.class), R.id.input_price);
		Dialog price = ShadowDialog.getLatestDialog();
		((TextView) price.findViewById(R.id.et)).setText("38");
		price.findViewById(R.id.sure).performClick();
		((RatingBar) form.findViewById(R.id.ratingBar)).setRating(5);
		mApp.clickText(form, R.string.complete);
		// Sending from the drafts ends with the same success toast as a direct upload.
		assertEquals(form.getString(R.string.toast_upload_success), mApp.waitForToast());
	}

	@Test
	public void aRoomBookedWithTimeNamePhoneAndChoicesThenShared() throws Exception {
		// Hotels book through a room list, unlike the shop and car paths in the next test.
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Hotels", "Tai'an Station Hotel");
		mApp.click(detail, R.id.btnBook);
		MerchantBookListActivity rooms = mApp.waitForScreen(MerchantBookListActivity.class);
		mApp.waitForRow(listOf(rooms), "Deluxe room");
		// Each room row has its own book button, so rowReading finds the standard room's row and
		// its button is clicked.
		rowReading(listOf(rooms), "Standard room").findViewById(R.id.btnBook).performClick();
		mApp.pump();
		MerchantRoomBookActivity form = mApp.waitForScreen(MerchantRoomBookActivity.class);
		mApp.waitForText(form, R.id.tvFlag, "Room booking");
		mApp.click(form, R.id.tvBookTime);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mApp.pump();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mApp.pump();
		mApp.type(form, R.id.etBookName, "Ann");
		mApp.clickText(form, R.string.submit);
		// With only the name filled, the submit is refused as incomplete.
		assertEquals(form.getString(R.string.toast_please_fill_full), mApp.waitForToast());
		mApp.type(form, R.id.etBookPhone, "13900000000");
		mApp.clickText(form, R.string.submit);
		// With name and phone filled, the submit is still refused until the room parameter "Bed"
		// is chosen. The toast names it after merchant_book_choose.
		assertEquals(form.getString(R.string.merchant_book_choose) + "Bed", mApp.waitForToast());
		// Each room parameter is a row in the view container. Its value field opens a list dialog
		// of the choices.
		rowReading((ViewGroup) form.findViewById(R.id.view), "Bed").findViewById(R.id.tvParamValue).performClick();
		mApp.pump();
		chooseItem("Double bed");
		mApp.clickText(form, R.string.submit);
		// The booking is sent only after all fields pass. The request then answers with an alert
		// dialog, so the test waits for it to show.
		mApp.waitUntil("the booking sent", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		mApp.pump();
		// Its negative button leads to the share dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bookingTakesThePathOfTheMerchantsType() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		MerchantDetailActivity detail = openMerchant(finder, "Cars", "Tai'an Car Rental");
		mApp.click(detail, R.id.btnBook);
		// A car rental's book button offers phone numbers to dial, not a form.
		chooseItem("13800000006");
		assertEquals("tel:13800000006", mApp.waitForOutside(Intent.ACTION_DIAL).getDataString());
		mApp.pressBack();
		// Two backs return from the detail page through the list screen to the finder. The same
		// finder reference is reused below.
		mApp.pressBack();
		// a shop is booked through its offers
		detail = openMerchant(finder, "Shopping", "Yinzuo Mall");
		mApp.click(detail, R.id.btnBook);
		mApp.waitForRow(listOf(mApp.waitForScreen(MerchantPreferentialListActivity.class)), "Mall voucher");
		mApp.pressBack();
		// Three backs: the offers list, the detail page and the list screen, back to the finder.
		mApp.pressBack();
		mApp.pressBack();
		detail = openMerchant(finder, "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.btnBook);
		// A restaurant's book button opens a menu. The normal booking choice opens the same form
		// as the hotel rooms, with the room type shown.
		mApp.chooseMenuItem(R.string.merchant_normal_book);
		MerchantRoomBookActivity form = mApp.waitForScreen(MerchantRoomBookActivity.class);
		mApp.waitForText(form, R.id.tvType, form.getString(R.string.room_type_with_colon) + "  Private room");
	}

	@Test
	public void aMerchantSharedBySmsAndToTheSignedInWeibo() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		// the device's Weibo account, which the user signs in to from the settings
		finder.getSharedPreferences("sharesdk_" + SinaWeibo.NAME, 0).edit().putString("userId", "5001")
				.putString("name", "ann_weibo").commit();
		// Leaves the finder so that the settings plugin can be opened.
		mApp.pressBack();
		mApp.openPlugin(MoreSetActivity.class);
		mApp.click(mApp.waitForScreen(MoreSetActivity.class), R.id.tvAuth);
		AuthActivity auth = mApp.waitForScreen(AuthActivity.class);
		// The Weibo row gets its click listener only after the screen has read the binding state,
		// so the test waits before clicking.
		mApp.waitUntil("the Weibo row unbound", () -> auth.findViewById(R.id.viewSina).hasOnClickListeners());
		mApp.click(auth, R.id.viewSina);
		// The bound account's name, taken from the seeded preferences, shows on the auth screen.
		mApp.waitForText(auth, R.id.tvSinaName, "ann_weibo");
		mApp.pressBack();
		mApp.pressBack();
		// Reopens the finder as a plugin, since the back presses left it.
		mApp.openPlugin(FindMerchantActivity.class);

		MerchantDetailActivity detail = openMerchant(mApp.waitForScreen(FindMerchantActivity.class), "Food", "Mount Tai Hot Pot");
		clickTitleImage(detail);
		Dialog share = ShadowDialog.getLatestDialog();
		// The SMS button of the share dialog sends an ACTION_SENDTO intent whose sms_body starts
		// with the merchant's name.
		share.findViewById(R.id.dialog_share_message).performClick();
		mApp.pump();
		assertTrue(mApp.waitForOutside(Intent.ACTION_SENDTO).getStringExtra("sms_body").startsWith("Mount Tai Hot Pot"));
		clickTitleImage(detail);
		// The share dialog is opened again for Weibo, because sending by SMS closed the first one.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sina).performClick();
		mApp.pump();
		// The Weibo share succeeds with the account seeded above.
		assertEquals(detail.getString(R.string.toast_share_sina_success), mApp.waitForToast());
	}

	/** Opens the merchant from the finder's nearby list of its type. */
	private MerchantDetailActivity openMerchant(FindMerchantActivity finder, String type, String name) throws Exception {
		// Opens that category's list. The list screen is awaited with waitForShown.
		mApp.clickRow((GridView) finder.findViewById(R.id.nearmerchant_gdw), type);
		mApp.clickRow((ListView) mApp.waitForShown(FMListModeActivity.class).findViewById(R.id.lv), name);
		MerchantDetailActivity detail = mApp.waitForScreen(MerchantDetailActivity.class);
		// Waits until the page shows the merchant's name, so its data has loaded before the test
		// acts on it.
		mApp.waitForText(detail, R.id.tvName, name);
		return detail;
	}

	/** Logs out on the settings screen and closes the app, so that another user can log in. */
	private void logOut() throws Exception {
		// Logs out first, then closes the app. The next openFinder then starts the app fresh with
		// another user.
		mApp.logOut();
		mApp.closeApp();
	}

	/**
	 * Registers the user, puts the device in Tai'an and logs in: the merchant finder is the first
	 * screen, its city the position's.
	 */
	private FindMerchantActivity openFinder(String login, String name) throws Exception {
		// Every user gets the same password. Adding a user whose login already exists is left to
		// the harness.
		mApp.addUser(login, "secret1", name);
		// The position must be set before the login, because the finder, the first screen after
		// it, reads the position as it opens.
		mApp.setLocation(LAT, LNG);
		mApp.logIn(login, "secret1");
		FindMerchantActivity finder = mApp.waitForScreen(FindMerchantActivity.class);
		// The city label shows only after the position has been turned into a city.
		mApp.waitForText(finder, R.id.cityname_txt, "泰安");
		// the city's categories and districts loaded, so that a city chosen later is not overwritten
		mApp.waitForEnd(XHEventCode.HTTP_FMGetPageParameters, "1");
		return finder;
	}

	/** The pull-to-refresh list of a list screen. */
	private static ListView listOf(Activity a) {
		// Each list screen's lv is a pull-to-refresh wrapper. Its rows live in the inner ListView
		// returned here.
		return ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
	}

	/** The drawable resource the image view shows. */
	private static int drawableOf(Activity a, int imageViewId) {
		// The Robolectric shadow of the drawable records the resource id it was created from.
		return shadowOf(((ImageView) a.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
	}

	/** Rates the merchant on the review form (stars, then taste, environment, service) and writes the text. */
	private void rate(RegistrationActivity form, String text) throws Exception {
		((RatingBar) form.findViewById(R.id.rb)).setRating(4);
		mApp.click(form, R.id.tvTaste4);
		mApp.click(form, R.id.tvEnvironment3);
		mApp.click(form, R.id.tvService5);
		mApp.type(form, R.id.et, text);
	}

	/** Waits until a list on the screen (a page's, in a pager) shows a row reading the text; returns it. */
	private AdapterView<?> waitForList(final Activity a, final String text) throws Exception {
		// The search runs again after the wait to return the list. Nothing runs between the two
		// calls, so both find the same list.
		mApp.waitUntil("a list reading " + text, () -> listReading(a.getWindow().getDecorView(), text) != null);
		return listReading(a.getWindow().getDecorView(), text);
	}

	/**
	 * Searches depth first, in child order, and returns the first AdapterView that has a row
	 * reading the text. A pager page that is not shown but still attached is searched too.
	 */
	private static AdapterView<?> listReading(View v, String text) {
		if (v instanceof AdapterView && AppHarness.rowOf((AdapterView<?>) v, text) >= 0) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = listReading(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Takes a picture with the camera the picture chooser offers, and crops it, as the device does. */
	private void takePicture() throws Exception {
		// The chooser intent must be awaited before the picture is written, so that the app is
		// already waiting for its result.
		Intent pick = mApp.waitForOutside(Intent.ACTION_CHOOSER);
		// Writes a 64 by 48 JPEG to the path the app reads the chosen picture from, before the
		// chooser is answered.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(FilePaths.getPictureChooseFilePath()));
		// The chooser is answered with OK and no data, so the app takes the picture from the file
		// written above.
		mApp.answer(pick, Activity.RESULT_OK, null);
		// The crop step follows the chooser and is answered with OK and an empty intent.
		mApp.answer(mApp.waitForOutside("com.android.camera.action.CROP"), Activity.RESULT_OK, new Intent());
	}

	/** Taps the picture button at the right of the screen's title (share, photo, menu). */
	private void clickTitleImage(Activity a) throws Exception {
		ViewGroup title = (ViewGroup) a.findViewById(R.id.viewTitle);
		// The picture button is the last child of the title bar. pump then shows the dialog or
		// menu it opens.
		title.getChildAt(title.getChildCount() - 1).performClick();
		mApp.pump();
	}

	/** A tap on the view at the point. */
	private static void tap(View v, int x, int y) {
		// Both events use the same time base. The up event comes 50 ms after the down, so the pair
		// reads as a tap, not a long press.
		long now = SystemClock.uptimeMillis();
		// The coordinates are relative to the view, as given by the map projection in the map
		// test.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Clicks what reads the text in the list, as a cell of a grid row is clicked. */
	private void clickOn(AdapterView<?> list, String text) throws Exception {
		mApp.waitForRow(list, text);
		// Finds the row first, then the TextView inside it that reads exactly the text, so the
		// right cell of a row of several is chosen.
		View v = viewReading(rowReading(list, text), text);
		// Climbs from the text to the nearest ancestor that has a click listener, which is the
		// cell that opens the photo.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		mApp.pump();
	}

	/** The row of the list on screen that reads the text. */
	private static View rowReading(ViewGroup list, String text) {
		// Only the child views in the list are searched, that is the rows laid out on screen, not
		// all adapter positions.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHarness.reads(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View viewReading(View v, String text) {
		// Needs an exact match of the whole text. The search is depth first and returns the first
		// match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = viewReading(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the list shows n rows (not counting a footer that shows loading). */
	private void waitForRows(final AdapterView<?> list, final int n) throws Exception {
		// Waits for the adapter too, since rows reads it and the list may have none before its
		// data comes.
		mApp.waitUntil(n + " rows", () -> list.getAdapter() != null && rows(list) == n);
	}

	private static int rows(AdapterView<?> list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// For a ListView, null items are not counted, so a loading footer with a null item is
			// skipped. For example, a count of 3 with the last item null gives 2. Other
			// AdapterViews count every item.
			if (list.getAdapter().getItem(i) != null || !(list instanceof ListView)) {
				n++;
			}
		}
		return n;
	}

	/** Picks the row that reads the text in the list dialog on screen. */
	private void chooseItem(String text) throws Exception {
		// Acts on the latest alert dialog and fails at once if it is not showing, so the dialog
		// must already be open when this is called.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a list dialog shown", d != null && d.isShowing());
		ListView lv = d.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			// A row matches either when its item's string value equals the text or when its built
			// view reads the text. This covers plain string lists and custom row views alike.
			if (text.equals(String.valueOf(lv.getItemAtPosition(i))) || AppHarness.reads(lv.getAdapter().getView(i, null, lv), text)) {
				// clickOnItem picks the row as a tap would, and pump runs what the pick started.
				shadowOf(d).clickOnItem(i);
				mApp.pump();
				return;
			}
		}
		fail("no row " + text);
	}

	/** Whether the list shows a row reading a above one reading b. */
	private static boolean above(AdapterView<?> list, String a, String b) {
		// Requires a to be present. If b is absent its row is negative, so the result is false.
		// For example, a at row 0 and b at row 1 gives true, but a at 1 and b at 0 gives false.
		return AppHarness.rowOf(list, a) >= 0 && AppHarness.rowOf(list, a) < AppHarness.rowOf(list, b);
	}
}
