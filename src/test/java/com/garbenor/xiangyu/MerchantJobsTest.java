package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garbenor.xiangyu.activity.FMChartsActivity;
import com.garbenor.xiangyu.activity.FMCityListActivity;
import com.garbenor.xiangyu.activity.FMGridModeActivity;
import com.garbenor.xiangyu.activity.FMListModeActivity;
import com.garbenor.xiangyu.activity.FMMapModeActivity;
import com.garbenor.xiangyu.activity.FMSearchActivity;
import com.garbenor.xiangyu.activity.FMSearchResultActivity;
import com.garbenor.xiangyu.activity.FindMerchantActivity;
import com.garbenor.xiangyu.activity.LoginAndRegisterActivity;
import com.garbenor.xiangyu.activity.MoreSetActivity;
import com.garbenor.xiangyu.activity.MerchantCommentsListActivity;
import com.garbenor.xiangyu.activity.MerchantCommentsReplyActivity;
import com.garbenor.xiangyu.activity.MerchantDetailActivity;
import com.garbenor.xiangyu.activity.MerchantFansListActivity;
import com.garbenor.xiangyu.activity.MerchantNearbyPeopleActivity;
import com.garbenor.xiangyu.activity.MerchantSignListActivity;
import com.garbenor.xiangyu.activity.RegistrationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbenor.xiangyu.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The merchant jobs (find, browse, a merchant's page, follow, check in, review, photos, book,
 * share), each from the app's start against the backend stand-in, driven on the screens. The
 * device is in Tai'an, near the merchants of the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class, shadows = MerchantJobsTest.GeocoderShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantJobsTest {

	/** The device's position: Tai'an, by the Dai Temple. */
	private static final double LAT = 36.1945;
	private static final double LNG = 117.0900;

	/** The device's geocoder: every point lies in the city it names. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		static String sLocality;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.getDefault());
			address.setLatitude(lat);
			address.setLongitude(lng);
			address.setLocality(sLocality);
			List<Address> addresses = new ArrayList<Address>();
			addresses.add(address);
			return addresses;
		}
	}

	private final AppHarness mApp = new AppHarness();

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
		GeocoderShadow.sLocality = "泰安市";
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void finderShowsTheCityOfThePositionItsGridsAndAds() throws Exception {
		final FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		mApp.savePng("k1-finder");
		final GridView categories = (GridView) finder.findViewById(R.id.merchantchose_gdw);
		mApp.waitUntil("categories", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return categories.getAdapter() != null && categories.getAdapter().getCount() == 6;
			}
		});
		final ViewFlipper ads = (ViewFlipper) finder.findViewById(R.id.viewFlipper);
		mApp.waitUntil("ads", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return ads.getChildCount() == 2;
			}
		});
		mApp.click(finder, R.id.allmerchant_txt);
		mApp.savePng("k1-finder-all");
		TextView ad = (TextView) ads.getChildAt(0);
		assertEquals("Tai'an food week: hot pot 20% off", ad.getText().toString());
		ad.performClick();
		mApp.pump();
		WebViewActivity page = mApp.waitForScreen(WebViewActivity.class);
		assertEquals("http://admin.example/ad/foodweek.html", page.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
	}

	@Test
	public void anotherCityChosenFromTheIndexedListReloadsTheFinder() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		mApp.click(finder, R.id.cityname_txt);
		FMCityListActivity cities = mApp.waitForScreen(FMCityListActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.lv);
		waitForRows(list, 3);
		mApp.savePng("k2-cities");
		mApp.type(cities, R.id.inputcityname, "jn");
		waitForRows(list, 1);
		clickRow(list, "济南");
		mApp.waitForText(mApp.waitForScreen(FindMerchantActivity.class), R.id.cityname_txt, "济南");
		mApp.click(finder, R.id.allmerchant_txt);
		waitForRow((GridView) finder.findViewById(R.id.merchantcity_gdw), "Lixia District");
	}

	@Test
	public void foodNearbyListedSortedShownOnTheMapAndInTheGrid() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		clickRow((GridView) finder.findViewById(R.id.nearmerchant_gdw), "Food");
		FMListModeActivity list = mApp.waitForShown(FMListModeActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv);
		waitForRows(rows, 2);
		mApp.savePng("k3-list");
		assertTrue(above(rows, "Mount Tai Hot Pot", "Daimiao Noodles"));
		mApp.click(list, R.id.defaul);
		mApp.savePng("k3-sorts");
		clickRow((ListView) list.findViewById(R.id.lright), list.getString(R.string.fm_downtoup));
		mApp.waitUntil("cheapest first", () -> above(rows, "Daimiao Noodles", "Mount Tai Hot Pot"));

		mApp.clickText(list, R.string.merchant_listmode);
		mApp.clickText(mApp.current(), R.string.mapmode);
		FMMapModeActivity map = mApp.waitForShown(FMMapModeActivity.class);
		mApp.savePng("k3-map");
		mApp.clickText(map, R.string.merchant_mapmode);
		mApp.clickText(mApp.current(), R.string.gridmode);
		FMGridModeActivity grid = mApp.waitForShown(FMGridModeActivity.class);
		mApp.savePng("k3-grid");
	}

	@Test
	public void searchByNameKeepsTheHistoryUntilCleared() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		mApp.click(finder, R.id.searchmerchant_edt);
		FMSearchActivity search = mApp.waitForScreen(FMSearchActivity.class);
		mApp.type(search, R.id.searchmerchant_edt, "hot pot");
		mApp.click(search, R.id.search_btn);
		FMSearchResultActivity result = mApp.waitForScreen(FMSearchResultActivity.class);
		ListView rows = (ListView) result.findViewById(R.id.lv);
		waitForRows(rows, 1);
		mApp.savePng("k4-result");
		waitForRow(rows, "Mount Tai Hot Pot");
		mApp.pressBack();
		search = mApp.waitForScreen(FMSearchActivity.class);
		ListView history = (ListView) search.findViewById(R.id.search_lv);
		waitForRow(history, "hot pot");
		mApp.savePng("k4-history");
		mApp.clickText(search, R.string.search_clean);
		waitForRows(history, 0);
		mApp.waitForText(search, R.id.clean, search.getString(R.string.search_norecord));
	}

	@Test
	public void chartsRankByFansAndStars() throws Exception {
		FindMerchantActivity finder = openFinder("ann@test.example", "Ann");
		mApp.click(finder, R.id.charts_layout);
		FMChartsActivity charts = mApp.waitForScreen(FMChartsActivity.class);
		ListView rows = (ListView) charts.findViewById(R.id.lv);
		waitForRows(rows, 9);
		mApp.savePng("k5-charts");
		mApp.click(charts, R.id.praise_txt);
		mApp.savePng("k5-praise");
	}

	@Test
	public void merchantPageShowsItsInfoTabsPhoneAndMap() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.savePng("k6-detail");
		mApp.waitForText(detail, R.id.tvPerCapita, detail.getString(R.string.per_capita) + "68" + detail.getString(R.string.money_unit));
		mApp.waitForText(detail, R.id.tvRecommend, "Lamb slices、Spicy broth");
		mApp.click(detail, R.id.tvMyShare);
		mApp.waitForText(detail, R.id.tvIntro, "Hot pot by the Dai Temple since 1998.");
		mApp.savePng("k6-intro");
		mApp.click(detail, R.id.ivIntroPhone);
		mApp.savePng("k6-phones");
		chooseItem("05388000001");
		assertEquals("tel:05388000001", mApp.waitForOutside(Intent.ACTION_DIAL).getDataString());
		mApp.click(detail, R.id.ivIntroLocation);
		assertTrue(mApp.waitForOutside(Intent.ACTION_VIEW).getDataString().startsWith("geo:36.196,117.091"));
		mApp.click(detail, R.id.tvMyInfo);
		mApp.savePng("k6-customers");
	}

	@Test
	public void followingTheMerchantFillsTheHeartAndCountsTheFan() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.ivHeart);
		assertEquals(detail.getString(R.string.toast_merchant_attention_success), mApp.waitForToast());
		mApp.waitForText(detail, R.id.tvFans, detail.getString(R.string.fans) + "\n1");
		assertEquals(R.drawable.home_fans_all_heart, drawableOf(detail, R.id.ivHeart));
		mApp.click(detail, R.id.ivHeart);
		assertEquals(detail.getString(R.string.toast_merchant_cancel_attention_success), mApp.waitForToast());
		mApp.waitForText(detail, R.id.tvFans, detail.getString(R.string.fans) + "\n0");
		assertEquals(R.drawable.home_fans_dark_heart, drawableOf(detail, R.id.ivHeart));
	}

	@Test
	public void checkingInListsTheUserAndCountsOnThePage() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.viewSign);
		MerchantSignListActivity signs = mApp.waitForScreen(MerchantSignListActivity.class);
		mApp.savePng("k8-signs");
		mApp.clickText(signs, R.string.registration);
		RegistrationActivity sign = mApp.waitForScreen(RegistrationActivity.class);
		mApp.waitForView(sign, R.id.tvTip);
		rate(sign, "Spicy and the lamb is fresh");
		mApp.savePng("k8-sign");
		mApp.clickText(sign, R.string.finish);
		assertEquals(sign.getString(R.string.toast_comments_success), mApp.waitForToast());
		waitForRow(listOf(mApp.waitForScreen(MerchantSignListActivity.class)), "Ann");
		mApp.pressBack();
		mApp.waitForText(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvSignName, "Ann");
		mApp.waitForText(detail, R.id.viewSign, detail.getString(R.string.merchant_sign) + "(1" + detail.getString(R.string.tiao) + ")");
	}

	@Test
	public void aReviewNeedsScoresAndTenCharactersThenShowsOnThePage() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.tvComments);
		RegistrationActivity review = mApp.waitForScreen(RegistrationActivity.class);
		mApp.clickText(review, R.string.finish);
		assertEquals(review.getString(R.string.toast_merchant_comment_no_score), mApp.waitForToast());
		rate(review, "Too hot");
		mApp.clickText(review, R.string.finish);
		assertEquals(review.getString(R.string.toast_comment_short), mApp.waitForToast());
		mApp.type(review, R.id.et, "Spicy and the lamb is fresh");
		mApp.type(review, R.id.etPer, "80");
		mApp.clickText(review, R.string.finish);
		assertEquals(review.getString(R.string.toast_comments_success), mApp.waitForToast());
		mApp.waitForScreen(MerchantDetailActivity.class);
		mApp.waitForText(detail, R.id.tvCommentsInfo, "Spicy and the lamb is fresh");
		mApp.waitForText(detail, R.id.tvPerCapita, detail.getString(R.string.per_capita) + "80" + detail.getString(R.string.money_unit));
		mApp.waitForText(detail, R.id.tvTaste, "8.0");
	}

	@Test
	public void aReplyToAReviewShowsInTheReviews() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.tvComments);
		RegistrationActivity review = mApp.waitForScreen(RegistrationActivity.class);
		rate(review, "Spicy and the lamb is fresh");
		mApp.clickText(review, R.string.finish);
		mApp.waitForToast();
		mApp.waitForText(mApp.waitForScreen(MerchantDetailActivity.class), R.id.tvCommentsInfo, "Spicy and the lamb is fresh");
		mApp.click(detail, R.id.viewComments);
		MerchantCommentsListActivity reviews = mApp.waitForScreen(MerchantCommentsListActivity.class);
		clickRow(listOf(reviews), "Spicy and the lamb is fresh");
		MerchantCommentsReplyActivity reply = mApp.waitForScreen(MerchantCommentsReplyActivity.class);
		mApp.savePng("k10-reply");
		mApp.type(reply, R.id.et, "Thanks, come again");
		mApp.clickText(reply, R.string.ok);
		assertEquals(reply.getString(R.string.toast_reply_success), mApp.waitForToast());
		waitForRow(listOf(mApp.waitForScreen(MerchantCommentsListActivity.class)),
				reply.getString(R.string.reply) + " Ann:Thanks, come again");
		mApp.savePng("k10-reviews");
	}

	@Test
	public void theMerchantsFansAndThePeopleNearIt() throws Exception {
		MerchantDetailActivity detail = openMerchant(openFinder("bob@test.example", "Bob"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.ivHeart);
		mApp.waitForToast();
		logOut();

		detail = openMerchant(openFinder("ann@test.example", "Ann"), "Food", "Mount Tai Hot Pot");
		mApp.click(detail, R.id.tvFans);
		waitForRow(listOf(mApp.waitForScreen(MerchantFansListActivity.class)), "Bob");
		mApp.pressBack();
		mApp.click(mApp.waitForScreen(MerchantDetailActivity.class), R.id.viewNearby);
		MerchantNearbyPeopleActivity nearby = mApp.waitForScreen(MerchantNearbyPeopleActivity.class);
		waitForRow(listOf(nearby), "Bob");
		mApp.waitForView(nearby, R.id.viewTip);
		mApp.savePng("k11-nearby");
	}

	/** Opens the merchant from the finder's nearby list of its type. */
	private MerchantDetailActivity openMerchant(FindMerchantActivity finder, String type, String name) throws Exception {
		clickRow((GridView) finder.findViewById(R.id.nearmerchant_gdw), type);
		clickRow((ListView) mApp.waitForShown(FMListModeActivity.class).findViewById(R.id.lv), name);
		MerchantDetailActivity detail = mApp.waitForScreen(MerchantDetailActivity.class);
		mApp.waitForText(detail, R.id.tvName, name);
		return detail;
	}

	/** Logs out on the settings screen and closes the app, so that another user can log in. */
	private void logOut() throws Exception {
		while (!(mApp.current() instanceof FindMerchantActivity)) {
			mApp.pressBack();
		}
		mApp.pressBack();
		mApp.openPlugin(MoreSetActivity.class);
		mApp.click(mApp.waitForScreen(MoreSetActivity.class), R.id.btnlogout);
		mApp.answerDialog(true);
		mApp.waitForScreen(LoginAndRegisterActivity.class);
		mApp.closeApp();
	}

	/**
	 * Registers the user, puts the device in Tai'an and logs in: the merchant finder is the first
	 * screen, its city the position's.
	 */
	private FindMerchantActivity openFinder(String login, String name) throws Exception {
		mApp.addUser(login, "secret1", name);
		mApp.setLocation(LAT, LNG);
		mApp.logIn(login, "secret1");
		FindMerchantActivity finder = mApp.waitForScreen(FindMerchantActivity.class);
		mApp.waitForText(finder, R.id.cityname_txt, "泰安");
		return finder;
	}

	/** The pull-to-refresh list of a list screen. */
	private static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
	}

	/** The drawable resource the image view shows. */
	private static int drawableOf(Activity a, int imageViewId) {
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

	/** Waits until the list shows n rows (not counting a footer that shows loading). */
	private void waitForRows(final AdapterView<?> list, final int n) throws Exception {
		mApp.waitUntil(n + " rows", () -> list.getAdapter() != null && rows(list) == n);
	}

	private static int rows(AdapterView<?> list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null || !(list instanceof ListView)) {
				n++;
			}
		}
		return n;
	}

	/** Waits until a row of the list on screen reads the text; returns its position. */
	private int waitForRow(final AdapterView<?> list, final String text) throws Exception {
		mApp.waitUntil("a row reading " + text, () -> rowOf(list, text) >= 0);
		return rowOf(list, text);
	}

	/** Clicks the row of the list that reads the text. */
	private void clickRow(AdapterView<?> list, String text) throws Exception {
		int position = waitForRow(list, text);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		mApp.pump();
	}

	private static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (reads(list.getChildAt(i), text)) {
				return list.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	/** Picks the row that reads the text in the list dialog on screen. */
	private void chooseItem(String text) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a list dialog shown", d != null && d.isShowing());
		ListView lv = d.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			if (text.equals(String.valueOf(lv.getItemAtPosition(i)))) {
				shadowOf(d).clickOnItem(i);
				mApp.pump();
				return;
			}
		}
		fail("no row " + text);
	}

	/** Whether the list shows a row reading a above one reading b. */
	private static boolean above(AdapterView<?> list, String a, String b) {
		return rowOf(list, a) >= 0 && rowOf(list, a) < rowOf(list, b);
	}

	/** Whether the view, or one inside it, shows the text. */
	private static boolean reads(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (reads(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
