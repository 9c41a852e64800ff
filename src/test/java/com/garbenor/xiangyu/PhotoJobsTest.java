package com.garbenor.xiangyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.utils.FileHelper;
import com.garbenor.xiangyu.activity.CommentEditActivity;
import com.garbenor.xiangyu.activity.DraftPhotoActivity;
import com.garbenor.xiangyu.activity.HomePageActivity;
import com.garbenor.xiangyu.activity.HotAlbumActivity;
import com.garbenor.xiangyu.activity.LookPhotoActivity;
import com.garbenor.xiangyu.activity.MoreSetActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.PhotoListActivity;
import com.garbenor.xiangyu.activity.ReplayEditActivity;
import com.garbenor.xiangyu.activity.SinglePhotodetailActivity;
import com.garbenor.xiangyu.activity.UploadPhotoActivity;
import com.garbenor.xiangyu.activity.UploadVideoActivity;
import com.garbenor.xiangyu.activity.VideoManageActivity;
import com.garbenor.xiangyu.activity.VideoPlayActivity;
import com.garbenor.xiangyu.model.BaseVideo;
import com.garbenor.xiangyu.model.Draft;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadow.api.Shadow;

/**
 * The photo, album and video jobs, each from the app's start against the backend
 * stand-in, driven on the screens; a second user is the other side (who sees, likes, comments).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class PhotoJobsTest {

	private static final String ANN = "ann@test.example";
	private static final String BOB = "bob@test.example";
	/** What the videos on the device hold. */
	private static final byte[] VIDEO = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' };

	private final AppHarness mApp = new AppHarness();

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	/** A picked picture with a text goes up, is shared to Weibo, and shows on my home page. */
	@Test
	public void uploadAPhotoToMyAlbum() throws Exception {
		mApp.addUser(ANN, "secret1", "Ann");
		HomePageActivity home = openMyHomePage(ANN);
		mApp.click(home, R.id.tvUploadPhoto);
		pickPicture(home);
		UploadPhotoActivity upload = mApp.waitForScreen(UploadPhotoActivity.class);
		// the Weibo account on the device, which the share service signs in with
		upload.getSharedPreferences("sharesdk_SinaWeibo", 0).edit().putString("userId", "5001").putString("nickname", "ann_w").commit();
		mApp.click(upload, R.id.tvSinaLogin);
		mApp.waitForText(upload, R.id.tvSinaUser, "(ann_w)");
		mApp.click(upload, R.id.cbSina);
		mApp.type(upload, R.id.et, "At the lake");
		// where the device is, named by its geocoder
		mApp.setLocation(36.1945, 117.0900);
		mApp.setAddress("山东省", "泰安市", "泰山区", "东岳大街1号");
		mApp.click(upload, R.id.cbLocation);
		mApp.waitForText(upload, R.id.tvLocation, "中国山东省泰安市东岳大街1号");
		mApp.clickText(upload, R.string.upload);
		assertEquals(upload.getString(R.string.toast_share_sina_success), mApp.waitForToast());
		mApp.waitForScreen(HomePageActivity.class);
		waitForHomeText(home, R.id.tvPhotoCount, "(1" + home.getString(R.string.zhang) + ")");
		openMyPhoto(0);
		assertEquals("中国山东省泰安市东岳大街1号", ((TextView) infoView(waitForInfo("At the lake"), R.id.address)).getText().toString());
	}

	/** Another user's photo list, from their home page; a photo opens in the viewer. */
	@Test
	public void browseAnotherUsersPhotoList() throws Exception {
		String ann = mApp.addUser(ANN, "secret1", "Ann")[0];
		mApp.addUser(BOB, "secret1", "Bob");
		mApp.logIn(ANN, "secret1");
		mApp.addPhoto("First");
		mApp.addPhoto("Second");
		mApp.switchUser(BOB, "secret1");
		OtherHomePageActivity home = mApp.launchInMain(OtherHomePageActivity.class, id(ann));
		waitForHomeText(home, R.id.tvPhotoCount, "(2" + home.getString(R.string.zhang) + ")");
		homeView(home, R.id.viewPhotos).performClick();
		mApp.pump();
		final PhotoListActivity list = mApp.waitForScreen(PhotoListActivity.class);
		waitForTitle(list, list.getString(R.string.photo_whophoto, "Ann"));
		mApp.waitUntil("two photos", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return gridCells(list).size() == 2;
			}
		});
		gridCells(list).get(1).performClick();
		mApp.pump();
		mApp.waitForScreen(HotAlbumActivity.class);
		waitForInfo("First");
	}

	/** The viewer swipes to the next photo and shows its info, likes and comments. */
	@Test
	public void viewPhotosInTheViewer() throws Exception {
		mApp.addUser(ANN, "secret1", "Ann");
		mApp.logIn(ANN, "secret1");
		mApp.addPhoto("Old");
		mApp.addPhoto("New");
		HotAlbumActivity album = openMyPhoto(0);
		SinglePhotodetailActivity detail = waitForInfo("New");
		waitForTitle(album, album.getString(R.string.photo_myphoto));
		((ViewPager) album.findViewById(R.id.vp)).setCurrentItem(1);
		mApp.pump();
		detail = waitForInfo("Old");
		assertEquals(detail.getString(R.string.photo_detail_comment, "0"), ((TextView) infoView(detail, R.id.talk)).getText().toString());
		// the comments tab is the chosen one now
		infoView(detail, R.id.talk).performClick();
		mApp.pump();
		assertEquals(Color.rgb(95, 120, 150), ((TextView) infoView(detail, R.id.talk)).getCurrentTextColor());
		assertEquals(Color.rgb(200, 200, 200), ((TextView) infoView(detail, R.id.good)).getCurrentTextColor());
	}

	/** A second user likes the photo; the owner sees the like. */
	@Test
	public void likeAPhoto() throws Exception {
		String ann = mApp.addUser(ANN, "secret1", "Ann")[0];
		mApp.addUser(BOB, "secret1", "Bob");
		mApp.logIn(ANN, "secret1");
		mApp.addPhoto("At the lake");
		mApp.switchUser(BOB, "secret1");
		HotAlbumActivity album = openPhotoOf(ann, 0);
		waitForInfo("At the lake");
		mApp.click(album, R.id.good);
		mApp.waitForText(album, R.id.good, album.getString(R.string.praised));

		mApp.switchUser(ANN, "secret1");
		album = openMyPhoto(0);
		final SinglePhotodetailActivity detail = waitForInfo("At the lake");
		mApp.waitUntil("Bob among the likes", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return detailRow(detail, R.id.name, "Bob") != null;
			}
		});
		assertEquals(detail.getString(R.string.photo_detail_praise, "1"), ((TextView) infoView(detail, R.id.good)).getText().toString());
		assertEquals(album.getString(R.string.praise), ((TextView) album.findViewById(R.id.good)).getText().toString());
	}

	/**
	 * A second user comments (an empty comment can't be sent); the owner sees it, replies,
	 * reports and deletes it.
	 */
	@Test
	public void commentReplyReportAndDelete() throws Exception {
		String ann = mApp.addUser(ANN, "secret1", "Ann")[0];
		mApp.addUser(BOB, "secret1", "Bob");
		mApp.logIn(ANN, "secret1");
		mApp.addPhoto("At the lake");
		mApp.switchUser(BOB, "secret1");
		HotAlbumActivity album = openPhotoOf(ann, 0);
		waitForInfo("At the lake");
		mApp.click(album, R.id.comment);
		CommentEditActivity edit = mApp.waitForScreen(CommentEditActivity.class);
		mApp.type(edit, R.id.et, "   ");
		mApp.click(edit, R.id.ivOK);
		assertTrue(mApp.current() == edit);
		mApp.type(edit, R.id.et, "");
		assertFalse(edit.findViewById(R.id.ivOK).isEnabled());
		mApp.type(edit, R.id.et, "Lovely light");
		mApp.click(edit, R.id.ivOK);
		mApp.waitForScreen(HotAlbumActivity.class);
		infoView(detail(), R.id.talk).performClick();
		mApp.pump();
		waitForDetailRow(R.id.content, "Lovely light");

		mApp.switchUser(ANN, "secret1");
		openMyPhoto(0);
		SinglePhotodetailActivity detail = waitForInfo("At the lake");
		infoView(detail, R.id.talk).performClick();
		mApp.pump();
		View row = waitForDetailRow(R.id.content, "Lovely light");
		row.findViewById(R.id.llc).performClick();
		mApp.pump();
		row = detailRow(detail, R.id.content, "Lovely light");
		row.findViewById(R.id.b_reply).performClick();
		mApp.pump();
		ReplayEditActivity reply = mApp.waitForScreen(ReplayEditActivity.class);
		mApp.type(reply, R.id.et, "Thanks");
		mApp.click(reply, R.id.ivOK);
		mApp.waitForScreen(HotAlbumActivity.class);
		waitForDetailRow(R.id.content, detail.getString(R.string.photo_reply, "Bob") + "Thanks");

		detailRow(detail, R.id.content, "Lovely light").findViewById(R.id.report).performClick();
		assertEquals(detail.getString(R.string.report_success), mApp.waitForToast());
		detailRow(detail, R.id.content, "Lovely light").findViewById(R.id.delete).performClick();
		mApp.pump();
		mApp.waitUntil("the comment gone", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return detailRow(detail(), R.id.content, "Lovely light") == null;
			}
		});
	}

	/**
	 * My photo as the avatar (which then can't be deleted), another one deleted (the viewer
	 * moves on); a second user reports a photo.
	 */
	@Test
	public void setAvatarDeleteAndReport() throws Exception {
		String ann = mApp.addUser(ANN, "secret1", "Ann")[0];
		mApp.addUser(BOB, "secret1", "Bob");
		mApp.logIn(ANN, "secret1");
		mApp.addPhoto("Old");
		mApp.addPhoto("New");
		HotAlbumActivity album = openMyPhoto(1);
		waitForInfo("Old");
		mApp.clickText(album, R.string.photo_view_set_avatar);
		assertEquals(album.getString(R.string.photo_sethead_success), mApp.waitForToast());
		mApp.click(album, R.id.more);
		mApp.chooseMenuItem(R.string.photo_deletepic);
		mApp.answerDialog(true);
		assertEquals(album.getString(R.string.toast_delete_photo_fail_by_avatar), mApp.waitForToast());

		((ViewPager) album.findViewById(R.id.vp)).setCurrentItem(0);
		mApp.pump();
		waitForInfo("New");
		mApp.click(album, R.id.more);
		mApp.chooseMenuItem(R.string.photo_deletepic);
		mApp.answerDialog(true);
		waitForInfo("Old");
		mApp.click(album, R.id.more);
		mApp.chooseMenuItem(R.string.photo_savepic);
		assertEquals(album.getString(R.string.toast_save_success), mApp.waitForToast());
		// shared to Weibo, with the account on the device
		album.getSharedPreferences("sharesdk_SinaWeibo", 0).edit().putString("userId", "5001").putString("nickname", "ann_w").commit();
		ShareSDK.getPlatform(album, SinaWeibo.NAME).authorize();
		mApp.click(album, R.id.share);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sina).performClick();
		assertEquals(album.getString(R.string.toast_share_sina_success), mApp.waitForToast());

		mApp.switchUser(BOB, "secret1");
		album = openPhotoOf(ann, 0);
		waitForInfo("Old");
		mApp.clickText(album, R.string.report);
		assertEquals(album.getString(R.string.report_success), mApp.waitForToast());
	}

	/** A photo left unsent is kept as a draft, reopens from the drafts, and edit mode deletes it. */
	@Test
	public void keepAPhotoAsADraft() throws Exception {
		DraftPhotoActivity drafts = keepADraftAndOpenTheDrafts("For later");
		View draft = draftImage(drafts);
		draft.performClick();
		mApp.pump();
		UploadPhotoActivity upload = mApp.waitForScreen(UploadPhotoActivity.class);
		assertEquals("For later", ((TextView) upload.findViewById(R.id.et)).getText().toString());
		mApp.pressBack();
		mApp.answerDialog(true);
		drafts = mApp.waitForScreen(DraftPhotoActivity.class);
		mApp.clickText(drafts, R.string.edit);
		((View) draftImage(drafts).getParent()).findViewById(R.id.delete).performClick();
		mApp.pump();
		assertEquals(0, ((ListView) drafts.findViewById(R.id.lv)).getAdapter().getCount());
	}

	/** A draft that holds a voice goes up with its photo, and shows on my home page. */
	@Test
	public void aDraftWithAVoiceIsUploaded() throws Exception {
		DraftPhotoActivity drafts = keepADraftAndOpenTheDrafts("Listen");
		// a voice kept with the draft, at the path the draft gives it
		Draft draft = (Draft) ((List<?>) AppHarness.list(drafts, R.id.lv).getItemAtPosition(0)).get(0);
		FileHelper.copyFile(draft.getVoicepath(), mApp.picture().getPath());
		draftImage(drafts).performClick();
		mApp.pump();
		mApp.clickText(mApp.waitForScreen(UploadPhotoActivity.class), R.string.upload);
		mApp.waitForScreen(DraftPhotoActivity.class);
		HomePageActivity home = mApp.launchInMain(HomePageActivity.class, null);
		waitForHomeText(home, R.id.tvPhotoCount, "(1" + home.getString(R.string.zhang) + ")");
	}

	/** A video from the gallery goes up with its thumbnail and shows on my home page. */
	@Test
	public void uploadAVideo() throws Exception {
		mApp.addUser(ANN, "secret1", "Ann");
		HomePageActivity home = openMyHomePage(ANN);
		mApp.click(home, R.id.tvUploadVideo);
		UploadVideoActivity upload = mApp.waitForScreen(UploadVideoActivity.class);
		mApp.click(upload, R.id.btnAlbums);
		File video = video();
		shadowOf(upload).receiveResult(mApp.waitForIntentOut(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		mApp.pump();
		mApp.clickText(upload, R.string.complete);
		assertEquals(upload.getString(R.string.toast_upload_success), mApp.waitForToast());
		mApp.waitForScreen(HomePageActivity.class);
		waitForHomeText(home, R.id.tvVideoCount, "(1" + home.getString(R.string.ge) + ")");
	}

	/** My videos, one deleted in edit mode; a second user watches one of them. */
	@Test
	public void watchAndDeleteVideos() throws Exception {
		String ann = mApp.addUser(ANN, "secret1", "Ann")[0];
		mApp.addUser(BOB, "secret1", "Bob");
		HomePageActivity home = openMyHomePage(ANN);
		addVideo();
		addVideo();
		homeView(home, R.id.viewVideos).performClick();
		mApp.pump();
		VideoManageActivity videos = mApp.waitForScreen(VideoManageActivity.class);
		waitForTitle(videos, videos.getString(R.string.someone_video, "Ann"));
		mApp.waitUntil("two videos", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return videoRow(mApp.current()) != null && videoStrip(mApp.current()).getAdapter().getCount() == 2;
			}
		});
		mApp.clickText(videos, R.string.edit);
		AdapterView<?> strip = videoStrip(videos);
		strip.getAdapter().getView(0, null, strip).findViewById(R.id.ivDel).performClick();
		mApp.pump();
		mApp.clickText(videos, R.string.finish);
		mApp.waitUntil("edit mode left", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return reads(mApp.current().findViewById(R.id.viewTitle), mApp.current().getString(R.string.edit));
			}
		});

		mApp.switchUser(BOB, "secret1");
		OtherHomePageActivity other = mApp.launchInMain(OtherHomePageActivity.class, id(ann));
		waitForHomeText(other, R.id.tvVideoCount, "(1" + other.getString(R.string.ge) + ")");
		homeView(other, R.id.viewVideos).performClick();
		mApp.pump();
		videos = mApp.waitForScreen(VideoManageActivity.class);
		mApp.waitUntil("one video", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return videoRow(mApp.current()) != null && videoStrip(mApp.current()).getAdapter().getCount() == 1;
			}
		});
		videoRow(videos).findViewById(R.id.ivVideo).performClick();
		mApp.pump();
		Activity player = mApp.top();
		assertTrue(player instanceof VideoPlayActivity);
		// the player (the device's) plays the video as the stand-in serves it
		ShadowVideoView vv = Shadow.extract(player.findViewById(R.id.vv));
		assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
		assertArrayEquals(VIDEO, new URL(vv.getVideoPath()).openStream().readAllBytes());
	}

	/** Taps on the video strips: my home page's add cell and a video, another video, a delete. */
	@Test
	public void tapTheVideoStrips() throws Exception {
		mApp.addUser(ANN, "secret1", "Ann");
		HomePageActivity home = openMyHomePage(ANN);
		addVideo();
		addVideo();
		waitForHomeText(home, R.id.tvVideoCount, "(2" + home.getString(R.string.ge) + ")");
		AdapterView<?> strip = (AdapterView<?>) homeView(home, R.id.gvVideos);
		tapStrip(strip, 2, R.id.ivVideo);
		mApp.waitForScreen(UploadVideoActivity.class);
		mApp.pressBack();
		mApp.waitForScreen(HomePageActivity.class);
		tapStrip(strip, 1, R.id.ivVideo);
		VideoManageActivity videos = mApp.waitForScreen(VideoManageActivity.class);
		assertEquals(((BaseVideo) strip.getItemAtPosition(1)).getId(), videos.getIntent().getStringExtra("videoId"));
		mApp.waitUntil("two videos", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return videoRow(mApp.current()) != null && videoStrip(mApp.current()).getChildCount() == 2;
			}
		});
		strip = videoStrip(videos);
		tapStrip(strip, 0, R.id.ivVideo);
		videoRow(videos).findViewById(R.id.ivVideo).performClick();
		mApp.pump();
		ShadowVideoView vv = Shadow.extract(mApp.waitForScreen(VideoPlayActivity.class).findViewById(R.id.vv));
		assertEquals(((BaseVideo) strip.getItemAtPosition(0)).getVideoUrl(), vv.getVideoPath());
		mApp.pressBack();
		mApp.clickText(mApp.waitForScreen(VideoManageActivity.class), R.string.edit);
		tapStrip(strip, 0, R.id.ivDel);
		assertEquals(1, strip.getChildCount());
	}

	/** A photo full screen from the viewer, saved to the gallery. */
	@Test
	public void lookAtAPhotoFullScreenAndSaveIt() throws Exception {
		mApp.addUser(ANN, "secret1", "Ann");
		mApp.logIn(ANN, "secret1");
		mApp.addPhoto("At the lake");
		openMyPhoto(0);
		SinglePhotodetailActivity detail = waitForInfo("At the lake");
		infoView(detail, R.id.lookpic).performClick();
		mApp.pump();
		LookPhotoActivity look = mApp.waitForScreen(LookPhotoActivity.class);
		waitForTitle(look, "1/1");
		mApp.clickText(look, R.string.photo_save);
		assertEquals(look.getString(R.string.save_success), mApp.waitForToast());
	}

	/** Logs in, then opens my home page as the app's group launch opens it. */
	private HomePageActivity openMyHomePage(String user) throws Exception {
		mApp.logIn(user, "secret1");
		return mApp.launchInMain(HomePageActivity.class, null);
	}

	/** Opens my home page and the photo at the position of its photo grid, in the viewer. */
	private HotAlbumActivity openMyPhoto(int position) throws Exception {
		HomePageActivity home = mApp.launchInMain(HomePageActivity.class, null);
		return openPhoto(home, position);
	}

	/** Opens the user's home page and the photo at the position of its photo grid. */
	private HotAlbumActivity openPhotoOf(String uid, int position) throws Exception {
		return openPhoto(mApp.launchInMain(OtherHomePageActivity.class, id(uid)), position);
	}

	private HotAlbumActivity openPhoto(final Activity home, final int position) throws Exception {
		mApp.waitUntil("the photos on the home page", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return ((AdapterView<?>) homeView(home, R.id.gvPhotos)).getCount() > position;
			}
		});
		AdapterView<?> grid = (AdapterView<?>) homeView(home, R.id.gvPhotos);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		mApp.pump();
		return mApp.waitForScreen(HotAlbumActivity.class);
	}

	/** The photo page shown in the viewer. */
	private SinglePhotodetailActivity detail() {
		return (SinglePhotodetailActivity) mApp.shown();
	}

	/** Waits until the viewer shows the photo of the text, its likes and comments loaded; returns its page. */
	private SinglePhotodetailActivity waitForInfo(final String text) throws Exception {
		mApp.waitUntil("the photo " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return mApp.shown() instanceof SinglePhotodetailActivity && infoView(detail(), R.id.tvInfo) != null
						&& text.equals(((TextView) infoView(detail(), R.id.tvInfo)).getText().toString())
						&& detail().leftHaseMore != null && detail().rightHaseMore != null;
			}
		});
		return detail();
	}

	/** The view in the photo page's info row. */
	private static View infoView(SinglePhotodetailActivity detail, int viewId) {
		ListView lv = (ListView) detail.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (row != null && row.findViewById(R.id.tvInfo) != null) {
				return row.findViewById(viewId);
			}
		}
		return null;
	}

	/** The photo page's row (a like, a comment) whose view reads the text, or null. */
	private static View detailRow(SinglePhotodetailActivity detail, int viewId, String text) {
		ListView lv = (ListView) detail.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			View v = row == null || row.findViewById(R.id.tvInfo) != null ? null : row.findViewById(viewId);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private View waitForDetailRow(final int viewId, final String text) throws Exception {
		mApp.waitUntil("a row reading " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return mApp.shown() instanceof SinglePhotodetailActivity && detailRow(detail(), viewId, text) != null;
			}
		});
		return detailRow(detail(), viewId, text);
	}

	/** The photo grid's cells (PhotoListActivity). */
	private static List<View> gridCells(Activity a) {
		List<View> cells = new ArrayList<View>();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter.getView(i, null, lv);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
					cells.add(row.getChildAt(j));
				}
			}
		}
		return cells;
	}

	/** Ann's picked picture with the text, kept as a draft on Back; the drafts, opened from the menu. */
	private DraftPhotoActivity keepADraftAndOpenTheDrafts(String text) throws Exception {
		mApp.addUser(ANN, "secret1", "Ann");
		HomePageActivity home = openMyHomePage(ANN);
		mApp.click(home, R.id.tvUploadPhoto);
		pickPicture(home);
		UploadPhotoActivity upload = mApp.waitForScreen(UploadPhotoActivity.class);
		mApp.type(upload, R.id.et, text);
		mApp.pressBack();
		mApp.answerDialog(true);
		mApp.waitForScreen(HomePageActivity.class);

		while (!(mApp.top().findViewById(R.id.lv) != null && mApp.top().findViewById(R.id.lv).isShown())) {
			mApp.pressBack();
		}
		mApp.openPlugin(MoreSetActivity.class);
		mApp.click(mApp.waitForScreen(MoreSetActivity.class), R.id.mydraftbox);
		return mApp.waitForScreen(DraftPhotoActivity.class);
	}

	/** The first draft's picture in the drafts grid. */
	private static View draftImage(DraftPhotoActivity drafts) {
		ListView lv = (ListView) drafts.findViewById(R.id.lv);
		return lv.getAdapter().getView(0, null, lv).findViewById(R.id.image);
	}

	/** The video screen's row: the main video and the strip of all (null before they load). */
	private static View videoRow(Activity videos) {
		ListView lv = (ListView) videos.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (row != null && row.findViewById(R.id.ivVideo) != null) {
				return row;
			}
		}
		return null;
	}

	private static AdapterView<?> videoStrip(Activity videos) {
		return (AdapterView<?>) videoRow(videos).findViewById(R.id.lv);
	}

	/** A tap (down and up in place) on the strip, at the middle of the view in the cell. */
	private void tapStrip(AdapterView<?> strip, int position, int viewId) {
		mApp.pump();
		View cell = strip.getChildAt(position);
		View v = cell.findViewById(viewId);
		assertTrue(strip.isShown() && v.isShown() && v.getWidth() > 0);
		int x = cell.getLeft() - strip.getScrollX() + v.getLeft() + v.getWidth() / 2;
		int y = cell.getTop() + v.getTop() + v.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		mApp.pump();
	}

	/** The logged-in user puts a video in the album, through the app's runners. */
	private void addVideo() throws Exception {
		AndroidEventManager em = AndroidEventManager.getInstance();
		Event thumb = em.runEvent(XHEventCode.HTTP_PostFile, "1", mApp.picture().getPath());
		Event video = em.runEvent(XHEventCode.HTTP_PostFile, "2", video().getPath());
		assertTrue(em.runEvent(XHEventCode.HTTP_UploadVideo, video.getReturnParamAtIndex(0), thumb.getReturnParamAtIndex(0), null).isSuccess());
	}

	/** A video the device holds, whose first frame the device's media framework gives. */
	private File video() throws Exception {
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie" + System.nanoTime() + ".mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(VIDEO);
		out.close();
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF9C5A3A);
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, frame);
		return video;
	}

	private static Bundle id(String uid) {
		Bundle b = new Bundle();
		b.putString("id", uid);
		return b;
	}

	/** The device's part: the gallery answers the app's pick with a picture it holds. */
	private void pickPicture(Activity a) throws Exception {
		shadowOf(a).receiveResult(mApp.waitForIntentOut(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mApp.picture())));
		mApp.pump();
	}

	/** The view in the home page's list rows (its photos, videos...). */
	private View homeView(Activity home, int viewId) {
		ListView lv = (ListView) home.findViewById(R.id.lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			View v = row == null ? null : row.findViewById(viewId);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no " + home.getResources().getResourceEntryName(viewId) + " on the home page");
	}

	private void waitForHomeText(final Activity home, final int viewId, final String text) throws Exception {
		mApp.waitUntil(home.getResources().getResourceEntryName(viewId) + " reading " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return text.equals(((TextView) homeView(home, viewId)).getText().toString());
			}
		});
	}

	/** Waits until the screen's title bar reads the text. */
	private void waitForTitle(final Activity a, final String text) throws Exception {
		mApp.waitUntil("the title " + text, new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return reads(a.findViewById(R.id.viewTitle), text);
			}
		});
	}

	private static boolean reads(View v, String text) {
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
