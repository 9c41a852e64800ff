/*
 * Drives the scratch-card game end to end through the app's real screens as logged-in users, and
 * checks what each screen and dialog shows against the backend's wallet and the plugin's unread
 * count. Each test starts from the two fresh users made in setUp, logs one of them in, and calls
 * openGame, which returns only once the card count has loaded. scratchAndSee is the core step: it
 * draws the screen, sweeps touch moves over one slot's cover until the cover is gone, then waits
 * for the result dialog, which dismiss closes with the button that fits its kind. winAPrize
 * repeats that over cards, buying more when none is left, and adds every prize it sees to mWon for
 * the badge checks.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.standin.Backend;
import com.garbenor.xiangyu.activity.AwardDetailActivity;
import com.garbenor.xiangyu.activity.GameActivity;
import com.garbenor.xiangyu.activity.GameAwardListActivity;
import com.garbenor.xiangyu.activity.GameRecordListActivity;
import com.garbenor.xiangyu.activity.GameUserListActivity;
import com.garbenor.xiangyu.activity.GiftChooseFriendActivity;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.activity.WebViewActivity;
import com.garbenor.xiangyu.activity.WriteSigninfoActivity;
import com.garbenor.xiehou.view.ImageEraser;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scratch-card jobs, each from the app's start against the backend stand-in (a first visit
 * gives one card, a card costs 20 coins, a new user has 1000). The stand-in draws each card's
 * prize at random, so the tests scratch as a user does and read what each card held from the
 * screen. The cover is scratched by touch, which needs drawing (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameJobsTest {

	private static final String ANN = "13800138000";
	private static final String BOB = "bob@test.example";
	/**
	 * Slot view ids in order; the helpers take an index 0 to 3 into this array, not a view id.
	 */
	private static final int[] SLOTS = { R.id.one, R.id.two, R.id.three, R.id.four };

	/**
	 * Owns the app's lifecycle, so setUp and tearDown must bracket every test.
	 */
	private final AppHarness mApp = new AppHarness();
	/**
	 * Element 0 of each array from addUser is used as the user's id, for Backend.getWallet and for
	 * the home page's "id" extra.
	 */
	private String[] mAnn;
	private String[] mBob;
	/** The prizes winAPrize saw won. */
	private int mWon;

	@Before
	public void setUp() throws Exception {
		mApp.setUp();
		// Both users exist before anyone logs in; each test chooses who logs in.
		mAnn = mApp.addUser(ANN, "secret1", "Ann");
		mBob = mApp.addUser(BOB, "secret1", "Bob");
	}

	@After
	public void tearDown() {
		mApp.tearDown();
	}

	@Test
	public void playTheScratchCard() throws Exception {
		mApp.logIn(ANN, "secret1");
		GameActivity game = openGame();
		// Only the first visit shows this dialog; its middle button closes it, and the count then
		// reads one card.
		assertEquals(game.getString(R.string.game_firstjoin), text(dialog(), R.id.up));
		dialog().findViewById(R.id.middle).performClick();
		mApp.waitForText(game, R.id.number, "1" + game.getString(R.string.zhang));
		// the ad's picture opens its page
		mApp.waitForText(game, R.id.content, "Spring prizes are here");
		ViewPager pager = (ViewPager) game.findViewById(R.id.pager);
		// The pager's first child is the ad's picture; a click on it should put WebViewActivity on
		// top.
		pager.getChildAt(0).performClick();
		mApp.pump();
		mApp.waitUntil("the ad's page", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return mApp.top() instanceof WebViewActivity;
			}
		});
		mApp.pressBack();
		mApp.waitForScreen(GameActivity.class);

		int prizes = 0;
		for (int slot = 0; slot < 4; slot++) {
			// The slot's text is read after scratching, when it shows what the card held.
			boolean prize = scratchAndSee(game, slot);
			String text = text(game.findViewById(SLOTS[slot]), R.id.text);
			// A prize dialog must match a slot text other than game_tkjoin, and a no-prize dialog
			// must match game_tkjoin.
			assertEquals(text, !game.getString(R.string.game_tkjoin).equals(text), prize);
			if (prize) {
				prizes++;
				// The prize dialog names the same prize that the slot shows.
				assertEquals(text, text(dialog(), R.id.down));
			}
			dismiss();
		}
		// Since the prize is drawn at random, the test allows zero prizes but never more than one
		// per card.
		assertTrue(prizes <= 1);
		// the card is spent: the count goes down, the next card may be taken
		mApp.waitForText(game, R.id.number, "0" + game.getString(R.string.zhang));
		assertTrue(game.findViewById(R.id.again).isShown());
		// Copied into a final local so that the anonymous Condition can read it.
		final int won = prizes;
		mApp.waitUntil("the badge", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The badge counts unclaimed prizes: one prize on this card gives a count of 1,
				// none gives 0.
				return XHApplication.getAppPluginUnreadCount(GameActivity.class.getName()) == won;
			}
		});
	}

	@Test
	public void moreCardsForMeAndForAFriend() throws Exception {
		befriend();
		GameActivity game = openGame();
		// Closes the first-visit dialog that openGame leaves open.
		dismiss();
		for (int slot = 0; slot < 4; slot++) {
			scratchAndSee(game, slot);
			dismiss();
		}
		mApp.waitForText(game, R.id.number, "0" + game.getString(R.string.zhang));
		// a card for me: the next round
		mApp.click(game, R.id.exchange);
		assertEquals(game.getString(R.string.price_with_colon) + "20", text(dialog(), R.id.down));
		// The left button of the price dialog confirms the purchase for oneself.
		dialog().findViewById(R.id.left).performClick();
		mApp.pump();
		assertEquals(game.getString(R.string.game_exchangesuccess), mApp.waitForToast());
		mApp.waitForText(game, R.id.number, "1" + game.getString(R.string.zhang));
		// 1000 coins at the start less one card at 20 leaves 980.
		assertEquals(1000 - 20, Backend.getWallet(mAnn[0])[0]);
		assertEquals(game.getString(R.string.game_havecard), text(dialog(), R.id.up_text));
		dialog().findViewById(R.id.middle).performClick();
		mApp.pump();
		// The card only counts as started once every cover can be scratched again.
		waitForNewCard(game);
		assertEquals("1" + game.getString(R.string.zhang), text(game.getWindow().getDecorView(), R.id.number));

		// a card for Bob
		mApp.click(game, R.id.exchange);
		// The middle button of the same dialog routes the purchase to a friend, through the friend
		// picker.
		dialog().findViewById(R.id.middle).performClick();
		mApp.pump();
		GiftChooseFriendActivity choose = mApp.waitForScreen(GiftChooseFriendActivity.class);
		mApp.clickRow(AppHarness.list(choose, R.id.lv), "Bob");
		mApp.waitForScreen(GameActivity.class);
		assertEquals(game.getString(R.string.game_exchangesuccess), mApp.waitForToast());
		assertEquals("1" + game.getString(R.string.zhang), text(game.getWindow().getDecorView(), R.id.number));
		// Two cards bought, one for Ann and one for Bob, so 1000 - 40 = 960.
		assertEquals(1000 - 40, Backend.getWallet(mAnn[0])[0]);

		// Bob's first card and Ann's
		mApp.switchUser(BOB, "secret1");
		game = openGame();
		// Bob now has two cards: his first-visit card and the gift from Ann.
		mApp.waitForText(game, R.id.number, "2" + game.getString(R.string.zhang));
	}

	@Test
	public void claimAPrizeAndSeeItsDetail() throws Exception {
		mApp.logIn(ANN, "secret1");
		GameActivity game = openGame();
		// winAPrize with true returns while the dialog of a posted prize is still open, so the
		// next click acts on that dialog.
		String prize = winAPrize(game, true);
		// the prize's page
		dialog().findViewById(R.id.middle).performClick();
		mApp.pump();
		AwardDetailActivity detail = mApp.waitForScreen(AwardDetailActivity.class);
		mApp.waitForText(detail, R.id.tvName, prize);
		mApp.pressBack();
		mApp.waitForScreen(GameActivity.class);
		// the delivery address, through my prizes
		GameRecordListActivity records = openMyPrizes(game);
		// Rows in My prizes are found by the prize's name.
		mApp.clickRow(AppHarness.list(records, R.id.lv), prize);
		WriteSigninfoActivity form = mApp.waitForScreen(WriteSigninfoActivity.class);
		mApp.waitForText(form, R.id.info, prize);
		mApp.type(form, R.id.name, "Ann Lee");
		mApp.type(form, R.id.address, "1 Harbour Road");
		mApp.type(form, R.id.tell, "13900139000");
		mApp.clickText(form, R.string.submit);
		assertEquals(form.getString(R.string.submit_success), mApp.waitForToast());
		mApp.waitForScreen(GameRecordListActivity.class);
		mApp.pressBack();
		mApp.waitForScreen(GameActivity.class);
		// mWon counts every prize winAPrize saw, so one claim should bring the badge to mWon - 1.
		mApp.waitUntil("one prize less to claim", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return XHApplication.getAppPluginUnreadCount(GameActivity.class.getName()) == mWon - 1;
			}
		});
	}

	@Test
	public void prizesAndTheirWinners() throws Exception {
		mApp.logIn(ANN, "secret1");
		GameActivity game = openGame();
		winAPrize(game, false);
		// The prize's dialog is still open after winAPrize and must be closed first.
		dismiss();
		mApp.click(game, R.id.explain);
		GameAwardListActivity prizes = mApp.waitForScreen(GameAwardListActivity.class);
		mApp.waitForRow(prizes, R.id.lv, "Cinema voucher");
		mApp.waitForRow(prizes, R.id.lv, "Tea set");
		mApp.clickRow(AppHarness.list(prizes, R.id.lv), "Umbrella");
		mApp.waitForText(mApp.waitForScreen(AwardDetailActivity.class), R.id.tvName, "Umbrella");
		mApp.pressBack();
		// The first back leaves the prize's detail and the second leaves the list.
		mApp.pressBack();
		mApp.waitForScreen(GameActivity.class);
		// the winners of the prize under the card: Ann
		View look = null;
		// Keeps the last slot whose look button shows; the test expects only the slot that held
		// Ann's prize to show one.
		for (int slot : SLOTS) {
			if (game.findViewById(slot).findViewById(R.id.look).isShown()) {
				look = game.findViewById(slot).findViewById(R.id.look);
			}
		}
		look.performClick();
		mApp.pump();
		GameUserListActivity winners = mApp.waitForScreen(GameUserListActivity.class);
		// a winner's row opens her home page
		mApp.clickRow(AppHarness.list(winners, R.id.lv), "Ann");
		final OtherHomePageActivity home = mApp.waitForScreen(OtherHomePageActivity.class);
		// The home page is opened for Ann's id and not only for her name.
		assertEquals(mAnn[0], home.getIntent().getStringExtra("id"));
		mApp.waitUntil("her name in the title", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// The title's texts, as AppHarness.texts joins them, must contain her name
				// followed by the separator.
				return AppHarness.texts(home.findViewById(R.id.viewTitle)).contains("Ann|");
			}
		});
	}

	@Test
	public void myGameRecords() throws Exception {
		mApp.logIn(ANN, "secret1");
		GameActivity game = openGame();
		String prize = winAPrize(game, false);
		// Read before dismiss: as in winAPrize, the left button shows only on a prize sent by
		// post.
		boolean delivered = dialog().findViewById(R.id.left).isShown();
		dismiss();
		// openMyPrizes clicks the badge's parent, so the badge must exist first.
		mApp.waitForView(game, R.id.textnumber);
		GameRecordListActivity records = openMyPrizes(game);
		mApp.waitForRow(records, R.id.lv, prize);
		// The record's status depends on the prize's kind: game_writesigned for posted prizes,
		// otherwise game_writeconstracte.
		assertTrue(AppHarness.rowText(records, R.id.lv, prize).contains(
				game.getString(delivered ? R.string.game_writesigned : R.string.game_writeconstracte)));
		mApp.clickRow(AppHarness.list(records, R.id.lv), prize);
		WriteSigninfoActivity form = mApp.waitForScreen(WriteSigninfoActivity.class);
		mApp.type(form, R.id.name, "Ann Lee");
		mApp.type(form, R.id.address, "1 Harbour Road");
		mApp.type(form, R.id.tell, "13900139000");
		mApp.clickText(form, R.string.submit);
		mApp.waitForScreen(GameRecordListActivity.class);
		// Once the form is sent, the status changes to game_sending for posted prizes and to
		// game_ensuring for the rest.
		final String sent = game.getString(delivered ? R.string.game_sending : R.string.game_ensuring);
		mApp.waitUntil("the prize sent for", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return AppHarness.rowText(records, R.id.lv, prize).contains(sent);
			}
		});
	}

	@Test
	public void aDeliveryClaimWithNoAddressIsNotSent() throws Exception {
		mApp.logIn(ANN, "secret1");
		GameActivity game = openGame();
		winAPrize(game, true);
		// The left button of a posted prize's dialog opens the address form directly.
		dialog().findViewById(R.id.left).performClick();
		mApp.pump();
		WriteSigninfoActivity form = mApp.waitForScreen(WriteSigninfoActivity.class);
		mApp.type(form, R.id.name, "Ann Lee");
		mApp.type(form, R.id.tell, "13900139000");
		mApp.clickText(form, R.string.submit);
		// Leaving out the address gives the game_inputaddress toast, and the form stays on top.
		assertEquals(form.getString(R.string.game_inputaddress), mApp.waitForToast());
		assertTrue(mApp.current() == form);
	}

	/** Opens the game from the menu; returns it once its card has come. */
	private GameActivity openGame() throws Exception {
		// Back first, so the plugin opens from the menu whatever screen login left on top.
		mApp.pressBack();
		mApp.openPlugin(GameActivity.class);
		final GameActivity game = mApp.waitForScreen(GameActivity.class);
		mApp.waitUntil("the card", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// An empty count text means the card has not come from the backend yet.
				return text(game.getWindow().getDecorView(), R.id.number).length() > 0;
			}
		});
		return game;
	}

	/** Taps "My prizes" (the title's right, with its badge). */
	private GameRecordListActivity openMyPrizes(GameActivity game) throws Exception {
		((View) game.findViewById(R.id.textnumber).getParent()).performClick();
		mApp.pump();
		return mApp.waitForScreen(GameRecordListActivity.class);
	}

	/**
	 * Scratches cards, taking the next (bought when none is left), until a prize shows (one sent
	 * by post if delivered); returns its name, its dialog open.
	 */
	private String winAPrize(GameActivity game, boolean delivered) throws Exception {
		// Closes a leftover dialog, such as the first-visit one, so each scratch below starts
		// without one.
		if (dialog() != null) {
			dismiss();
		}
		// At most 40 cards of four slots, so a backend that never gives a matching prize fails the
		// test instead of looping.
		for (int card = 0; card < 40; card++) {
			for (int slot = 0; slot < 4; slot++) {
				// Only covered slots are scratched, so a card left part-scratched by an earlier
				// step is finished, not repeated.
				if (game.findViewById(SLOTS[slot]).findViewById(R.id.eraser).isShown()) {
					boolean prize = scratchAndSee(game, slot);
					mWon += prize ? 1 : 0;
					// With delivered set, a prize not sent by post is counted in mWon, closed, and
					// the search goes on.
					if (prize && (!delivered || dialog().findViewById(R.id.left).isShown())) {
						return text(dialog(), R.id.down);
					}
					dismiss();
				}
			}
			// When a card is left, again starts it; otherwise a dialog appears.
			mApp.click(game, R.id.again);
			if (dialog() != null) {
				// no card left: buy one, which starts the next
				dialog().findViewById(R.id.middle).performClick();
				dialog().findViewById(R.id.left).performClick();
				mApp.pump();
				// Takes the purchase toast so that later waitForToast calls see only fresh toasts.
				mApp.waitForToast();
			}
			waitForNewCard(game);
		}
		throw new AssertionError("no prize in 40 cards");
	}

	private void waitForNewCard(final GameActivity game) throws Exception {
		mApp.waitUntil("a new card", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				for (int slot : SLOTS) {
					// A slot still revealed from the last card makes the wait go on.
					if (!((ImageEraser) game.findViewById(slot).findViewById(R.id.eraser)).isCanEraser()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Scratches the slot as a finger does, back and forth until the cover is gone; returns whether
	 * the prize dialog (not the no-prize one) shows then.
	 */
	private boolean scratchAndSee(GameActivity game, int slot) throws Exception {
		ImageEraser eraser = (ImageEraser) game.findViewById(SLOTS[slot]).findViewById(R.id.eraser);
		// the display draws the screen (the cover makes its mask when first drawn)
		View screen = mApp.top().getWindow().getDecorView();
		// Drawn into a throwaway bitmap, which needs the native graphics mode, so the cover builds
		// its mask before any touch.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		int w = eraser.getWidth();
		int h = eraser.getHeight();
		long t = SystemClock.uptimeMillis();
		// Every event shares the time t; the gesture goes down at (1, 1) and moves from there.
		eraser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Rows every 8 px, even rows left to right and odd rows back: with w = 100, row y = 1 goes
		// x = 1, 9, …, 97 and row y = 9 goes 99, 91, …, 3. The sweep stops once the cover reports
		// it is gone.
		for (int y = 1; y < h && eraser.isCanEraser(); y += 8) {
			for (int x = 1; x < w && eraser.isCanEraser(); x += 8) {
				eraser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (y / 8) % 2 == 0 ? x : w - x, y, 0));
			}
		}
		eraser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		mApp.pump();
		// Fails if a full sweep did not clear the cover.
		assertTrue("scratched", !eraser.isCanEraser());
		mApp.waitUntil("a dialog", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				return dialog() != null;
			}
		});
		// f_pic shows only in the prize dialog, which tells it from the no-prize one.
		return dialog().findViewById(R.id.f_pic).isShown();
	}

	/** The game's dialog on screen, or null. */
	private static Dialog dialog() {
		// The latest dialog may already be closed, so it counts only while it is showing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private void dismiss() {
		Dialog d = dialog();
		// The prize dialog closes with clear and the no-prize dialog with middle.
		d.findViewById(d.findViewById(R.id.f_pic).isShown() ? R.id.clear : R.id.middle).performClick();
		mApp.pump();
	}

	private static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		// The view must be a TextView, or the cast throws.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Makes Ann and Bob friends (each follows the other, through the app's runner); Ann is logged in. */
	private void befriend() throws Exception {
		mApp.logIn(BOB, "secret1");
		// Bob follows Ann, then Ann follows Bob; both runs must succeed for the friend picker to
		// list Bob.
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_ATTENTION, mAnn[0]).isSuccess());
		mApp.switchUser(ANN, "secret1");
		assertTrue(AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_ATTENTION, mBob[0]).isSuccess());
	}
}
