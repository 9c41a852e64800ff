/*
 * Drives the app's contributed-merchant screens through an AppHarness, which is set up before each
 * test and torn down after it. Most tests log Ann in and open the add-merchant tabs through
 * openAddMerchant, then use newEntry to open a blank form. fill takes that form through the type,
 * tag, price, map, hours and photo screens, coming back to the form after each one. The fixed
 * location and address from setUp are what the map screen later reads back. pickPicture answers
 * the gallery and crop intents that a screen starts, and one test binds SubmitedAdapter rows
 * directly without the harness.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.standin.Backend;
import com.garbenor.xiangyu.activity.AddMerchantActivityEx;
import com.garbenor.xiangyu.activity.AddMerchantInfoActivity;
import com.garbenor.xiangyu.activity.ClassifyActivity;
import com.garbenor.xiangyu.activity.EditPriceActivity;
import com.garbenor.xiangyu.activity.FMListModeActivity;
import com.garbenor.xiangyu.activity.FindMerchantActivity;
import com.garbenor.xiangyu.activity.MerchantDetailActivity;
import com.garbenor.xiangyu.activity.MoreTypeActivity;
import com.garbenor.xiangyu.activity.NoSubmitActivity;
import com.garbenor.xiangyu.activity.PassedActivity;
import com.garbenor.xiangyu.activity.PhotoDetailActivity;
import com.garbenor.xiangyu.activity.SubmitedActivity;
import com.garbenor.xiangyu.activity.TouchMapActivity;
import com.garbenor.xiangyu.adapter.SubmitedAdapter;
import com.garbenor.xiangyu.model.MerchantHead;

import it.sephiroth.android.library.widget.HorizontalVariableListView;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contributed-merchant jobs, each from the app's start against the backend stand-in: an entry
 * made on the screens (a hotel with a room price, a second tag, its place on the map, opening
 * hours and a photo), kept as a draft, sent, and approved by the server's operators
 * (Backend.passMerchant). The device is in Tai'an.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class ContributedMerchantJobsTest {

	/**
	 * Ann's login; every test that logs in uses it with the password "secret1".
	 */
	private static final String ANN = "ann@test.example";

	private final AppHarness mApp = new AppHarness();
	/**
	 * The array that addUser returns for Ann; its first element is the id passed to
	 * Backend.getWallet.
	 */
	private String[] mAnn;

	@Before
	public void setUp() throws Exception {
		// The harness must be set up before addUser and the location calls can run.
		mApp.setUp();
		mAnn = mApp.addUser(ANN, "secret1", "Ann");
		mApp.setLocation(36.1945, 117.0900);
		// The district and street parts keep their leading spaces, so the map screen can join them
		// to the city as "泰安市 Taishan District 1 Dongyue Street".
		mApp.setAddress("山东省", "泰安市", " Taishan District", " 1 Dongyue Street");
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void makeAnEntryAndKeepItAsADraft() throws Exception {
		mApp.logIn(ANN, "secret1");
		AddMerchantInfoActivity form = newEntry(openAddMerchant());
		fill(form, "Lakeside Inn");
		// The price row shows the room name typed in fill, not the merchant name.
		assertEquals("Double room", text(form, R.id.name));
		assertEquals("Guesthouse", text(form, R.id.childs));
		// the photo, before the "add photo" tile
		assertEquals(2, ((HorizontalVariableListView) form.findViewById(R.id.hlv)).getAdapter().getCount());
		mApp.clickText(form, R.string.save);
		NoSubmitActivity drafts = mApp.waitForPage(NoSubmitActivity.class);
		mApp.waitForRow(drafts, R.id.lv, "Lakeside Inn");
		// The draft row also shows the type chosen in ClassifyActivity.
		assertTrue(AppHarness.rowText(drafts, R.id.lv, "Lakeside Inn").contains("Business hotel"));
		// opened again, changed, and kept through "save?" on Back
		mApp.clickRow(AppHarness.list(drafts, R.id.lv), "Lakeside Inn");
		form = mApp.waitForScreen(AddMerchantInfoActivity.class);
		mApp.waitForText(form, R.id.edit_merchantname, "Lakeside Inn");
		mApp.type(form, R.id.edit_merchantaddress, "3 Hongmen Road");
		// Back on an edited form brings up a dialog, which is answered with false; the tabs screen
		// comes back and the earlier drafts page shows the new address.
		mApp.pressBack();
		mApp.answerDialog(false);
		mApp.waitForScreen(AddMerchantActivityEx.class);
		mApp.waitForRow(drafts, R.id.lv, "3 Hongmen Road");
	}

	@Test
	public void sendTheDrafts() throws Exception {
		mApp.logIn(ANN, "secret1");
		AddMerchantInfoActivity form = newEntry(openAddMerchant());
		fill(form, "Lakeside Inn");
		mApp.clickText(form, R.string.save);
		NoSubmitActivity saved = mApp.waitForPage(NoSubmitActivity.class);
		mApp.waitForRow(saved, R.id.lv, "Lakeside Inn");
		// kept on the device once its save ends: there after the app starts again
		mApp.waitForEnd(XHEventCode.DB_SaveMerchant, ((ListView) saved.findViewById(R.id.lv)).getItemAtPosition(0));
		mApp.closeApp();
		mApp.launch();
		mApp.waitForMain();
		// This reaches the add-merchant screen from the relaunched main screen, not from the
		// drafts page of the previous run.
		openAddMerchant();
		NoSubmitActivity drafts = mApp.waitForPage(NoSubmitActivity.class);
		mApp.waitForRow(drafts, R.id.lv, "Lakeside Inn");
		View row = AppHarness.row(drafts, R.id.lv, "Lakeside Inn");
		row.findViewById(R.id.submit_btn).performClick();
		// The uploading indicator shows as soon as the click happens, before the success toast.
		assertTrue(row.findViewById(R.id.uploading).isShown());
		assertEquals(drafts.getString(R.string.toast_upload_success), mApp.waitForToast());
		// A draft that has been sent leaves the drafts list.
		waitForNoRow(drafts, "Lakeside Inn");
		// The tab is clicked on the current screen, because the drafts page is hosted inside it.
		mApp.clickText(mApp.current(), R.string.submited);
		SubmitedActivity sent = mApp.waitForPage(SubmitedActivity.class);
		mApp.waitForRow(sent, R.id.lv, "Lakeside Inn");
		assertTrue(AppHarness.rowText(sent, R.id.lv, "Lakeside Inn").contains("Business hotel"));
		assertTrue(AppHarness.row(sent, R.id.lv, "Lakeside Inn").findViewById(R.id.checking).isShown());
	}

	@Test
	public void anApprovedEntryIsAMerchant() throws Exception {
		mApp.logIn(ANN, "secret1");
		AddMerchantInfoActivity form = newEntry(openAddMerchant());
		fill(form, "Lakeside Inn");
		mApp.clickText(form, R.string.save);
		NoSubmitActivity drafts = mApp.waitForPage(NoSubmitActivity.class);
		mApp.waitForRow(drafts, R.id.lv, "Lakeside Inn");
		AppHarness.row(drafts, R.id.lv, "Lakeside Inn").findViewById(R.id.submit_btn).performClick();
		mApp.waitForToast();
		assertTrue(Backend.passMerchant("Lakeside Inn"));
		openAddMerchant();
		mApp.clickText(mApp.current(), R.string.passed_check);
		PassedActivity passed = mApp.waitForPage(PassedActivity.class);
		mApp.waitForRow(passed, R.id.lv, "Lakeside Inn");
		String row = AppHarness.rowText(passed, R.id.lv, "Lakeside Inn");
		assertTrue(row, row.contains("Business hotel") && row.contains("Dai Temple") && row.contains("50"));
		// The wallet's value at index 1 is expected to be 550, written as 500 + 50, where 50
		// matches the figure the passed row shows.
		assertEquals(500 + 50, Backend.getWallet(mAnn[0])[1]);
		// its row opens its merchant page
		mApp.clickRow(AppHarness.list(passed, R.id.lv), "Lakeside Inn");
		MerchantDetailActivity detail = mApp.waitForScreen(MerchantDetailActivity.class);
		mApp.waitForText(detail, R.id.tvName, "Lakeside Inn");
		// the finder lists it among the hotels nearby, at its room's price
		mApp.pressBack();
		// Two Backs leave the merchant page and the add-merchant screen before the finder is
		// opened from the menu.
		mApp.pressBack();
		mApp.openPlugin(FindMerchantActivity.class);
		final GridView types = (GridView) mApp.waitForScreen(FindMerchantActivity.class).findViewById(R.id.nearmerchant_gdw);
		// The finder's type grid fills in after the screen opens, so the cell is polled for.
		mApp.waitUntil("the hotels nearby", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return cell(types, "Hotels") != null;
			}
		});
		// The child index is used as the adapter position, which matches only while the grid shows
		// its first item at the top.
		types.performItemClick(cell(types, "Hotels"), types.indexOfChild(cell(types, "Hotels")), 0);
		mApp.pump();
		FMListModeActivity hotels = mApp.waitForShown(FMListModeActivity.class);
		mApp.waitForRow(hotels, R.id.lv, "Lakeside Inn");
		// 199 is the discounted price that fill typed into the price screen.
		assertTrue(AppHarness.rowText(hotels, R.id.lv, "Lakeside Inn"), AppHarness.rowText(hotels, R.id.lv, "Lakeside Inn").contains("199"));
	}

	@Test
	public void aPriceRowIsEditedAgain() throws Exception {
		mApp.logIn(ANN, "secret1");
		AddMerchantInfoActivity form = newEntry(openAddMerchant());
		fill(form, "Lakeside Inn");
		((ViewGroup) form.findViewById(R.id.container)).getChildAt(0).performClick();
		mApp.pump();
		EditPriceActivity price = mApp.waitForScreen(EditPriceActivity.class);
		mApp.type(price, R.id.et_favorable, "149");
		mApp.clickText(price, R.string.save);
		mApp.waitForScreen(AddMerchantInfoActivity.class);
		// The same form instance shows the new discounted price, so the row was edited rather than
		// added.
		mApp.waitForText(form, R.id.favorable, "149");
	}

	@Test
	public void aDraftWithNoNameIsNotSent() throws Exception {
		mApp.logIn(ANN, "secret1");
		AddMerchantInfoActivity form = newEntry(openAddMerchant());
		// An empty name still lets the draft be saved; only sending it is refused.
		fill(form, "");
		mApp.clickText(form, R.string.save);
		NoSubmitActivity drafts = mApp.waitForPage(NoSubmitActivity.class);
		// With no name, the row is found by its type text instead.
		mApp.waitForRow(drafts, R.id.lv, "Business hotel");
		AppHarness.row(drafts, R.id.lv, "Business hotel").findViewById(R.id.submit_btn).performClick();
		mApp.pump();
		assertEquals(drafts.getString(R.string.toast_please_fill_full), mApp.waitForToast());
		// The submit button stays visible, which shows the draft was not sent.
		assertTrue(AppHarness.row(drafts, R.id.lv, "Business hotel").findViewById(R.id.submit_btn).isShown());
	}

	/** A sent entry's row, bound again for it as the list scrolls back, leaves the other rows' states. */
	@Test
	public void aRowBoundAgainChangesOnlyItsOwnState() throws Exception {
		// The two rows differ only in status, "1" and "2", and the test checks each row's
		// indicators.
		SubmitedAdapter adapter = new SubmitedAdapter();
		adapter.replaceAll(Arrays.asList(new MerchantHead(new JSONObject().put("name", "Lakeside Inn").put("status", "1")),
				new MerchantHead(new JSONObject().put("name", "Hill Hotel").put("status", "2"))));
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		View checking = adapter.getView(0, null, lv);
		View notPassed = adapter.getView(1, null, lv);
		// Row 0 is bound again with its own view as convertView, the way a list reuses a row while
		// scrolling.
		adapter.getView(0, checking, lv);
		// The other row, with status "2", must still show not_pass and hide checking.
		assertEquals(View.VISIBLE, notPassed.findViewById(R.id.not_pass).getVisibility());
		assertEquals(View.GONE, notPassed.findViewById(R.id.checking).getVisibility());
	}

	/** Opens "add merchant" from the menu. */
	private AddMerchantActivityEx openAddMerchant() throws Exception {
		// Back is pressed first, so the menu is reached from whatever screen is current.
		mApp.pressBack();
		mApp.openPlugin(AddMerchantActivityEx.class);
		return mApp.waitForScreen(AddMerchantActivityEx.class);
	}

	/** The title's "+": a new entry. */
	private AddMerchantInfoActivity newEntry(AddMerchantActivityEx tabs) throws Exception {
		ViewGroup title = (ViewGroup) tabs.findViewById(R.id.viewTitle);
		// The last child of the title bar is the "+" that opens a new entry.
		title.getChildAt(title.getChildCount() - 1).performClick();
		mApp.pump();
		return mApp.waitForScreen(AddMerchantInfoActivity.class);
	}

	/** Fills the form as a user does: name, a hotel's type and tag, a room's price, the place, hours, a photo. */
	private void fill(AddMerchantInfoActivity form, String name) throws Exception {
		mApp.type(form, R.id.edit_merchantname, name);
		mApp.click(form, R.id.edit_merchanttype);
		ClassifyActivity classify = mApp.waitForScreen(ClassifyActivity.class);
		// The second tab holds the list that contains "Business hotel".
		mApp.click(classify, R.id.tab2);
		mApp.clickRow(AppHarness.list(classify, R.id.lv), "Business hotel");
		mApp.waitForScreen(AddMerchantInfoActivity.class);
		mApp.waitForText(form, R.id.type_text, "Business hotel");

		mApp.click(form, R.id.childtype);
		MoreTypeActivity more = mApp.waitForScreen(MoreTypeActivity.class);
		mApp.waitForRow(more, R.id.lv, "Guesthouse");
		((CheckBox) AppHarness.row(more, R.id.lv, "Guesthouse").findViewById(R.id.cb)).performClick();
		mApp.clickText(more, R.string.sure);
		// The form's tag text updates only after the dialog's "sure" is pressed, not on the
		// checkbox click.
		mApp.waitForText(mApp.waitForScreen(AddMerchantInfoActivity.class), R.id.childs, "Guesthouse");

		mApp.click(form, R.id.add_view);
		EditPriceActivity price = mApp.waitForScreen(EditPriceActivity.class);
		mApp.type(price, R.id.et_name, "Double room");
		mApp.type(price, R.id.et_favorable, "199");
		mApp.type(price, R.id.et_original, "299");
		// Adding a photo here starts a pick and then a crop, and pickPicture answers both in that
		// order.
		price.findViewById(R.id.layAddPhoto).performClick();
		pickPicture(price);
		mApp.clickText(price, R.string.save);
		mApp.waitForScreen(AddMerchantInfoActivity.class);
		mApp.waitForText(form, R.id.favorable, "199");

		mApp.type(form, R.id.edit_merchantphone, "05388888888");
		mApp.click(form, R.id.getaddress);
		TouchMapActivity map = mApp.waitForScreen(TouchMapActivity.class);
		// The address is built from the geocoded parts that setUp gave.
		mApp.waitForText(map, R.id.name, "泰安市 Taishan District 1 Dongyue Street");
		mApp.clickText(map, R.string.submit);
		mApp.waitForScreen(AddMerchantInfoActivity.class);
		mApp.waitForText(form, R.id.edit_merchantaddress, "泰安市 Taishan District 1 Dongyue Street");
		mApp.type(form, R.id.edit_closeto, "Dai Temple");

		mApp.click(form, R.id.edit_bussinesstime);
		Dialog hours = ShadowDialog.getLatestDialog();
		hours.findViewById(R.id.sure).performClick();
		mApp.pump();
		// Confirming the hours dialog without changing it gives the default span "9:00--24:00".
		assertEquals("9:00--24:00", text(form, R.id.businesstime));

		HorizontalVariableListView photos = (HorizontalVariableListView) form.findViewById(R.id.hlv);
		photos.findViewById(R.id.add_merchant_photo).performClick();
		mApp.pump();
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.request_photoablum).performClick();
		// The picked and cropped picture opens PhotoDetailActivity, where it gets a kind, a name
		// and a rating.
		pickPicture(form);
		PhotoDetailActivity photo = mApp.waitForScreen(PhotoDetailActivity.class);
		mApp.click(photo, R.id.environment);
		mApp.click(photo, R.id.input_foodname);
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.et)).setText("Lobby");
		input.findViewById(R.id.sure).performClick();
		((RatingBar) photo.findViewById(R.id.ratingBar)).setRating(4);
		mApp.clickText(photo, R.string.complete);
		mApp.waitForScreen(AddMerchantInfoActivity.class);
	}

	/** A picture made on the device, in the gallery. */
	private File picture() throws Exception {
		// Each call writes the same file again, a 64×48 JPEG of one colour in the app's files
		// directory.
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lobby.jpg");
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(0x6A, 0x9F, 0x3C));
		g.fillRect(0, 0, 64, 48);
		ImageIO.write(image, "jpg", picture);
		return picture;
	}

	/**
	 * The device's part, for the pick the screen just asked for: the gallery answers with a
	 * picture, then the cropper leaves it as it is.
	 */
	private void pickPicture(Activity a) throws Exception {
		// Started intents come out in the order they were started, so the first one is the gallery
		// pick.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A null result for the crop leaves the picked picture as it is.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		mApp.pump();
	}

	/** The grid's cell that shows the text, or null. */
	private static View cell(GridView grid, String text) {
		// Only the grid's current children are searched, so a cell that has been scrolled out of
		// view gives null.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (AppHarness.find(grid.getChildAt(i), text) != null) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		// The view must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void waitForNoRow(final Activity a, final String text) throws Exception {
		mApp.waitUntil("no row reading " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// row gives null once no row in the list reads the text.
				return AppHarness.row(a, R.id.lv, text) == null;
			}
		});
	}
}
