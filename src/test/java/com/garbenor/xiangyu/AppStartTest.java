/*
 * Walks the app through AppHarness on a first launch and on later visits. The first test goes from
 * the splash through the guide, the login-or-register chooser and email registration to
 * MainActivity, and saves a numbered picture of each screen with savePng. The second test logs a
 * user in, opens two plugin screens one after the other and waits for the game's card count. setUp
 * and tearDown open and close the harness around each test, so every test starts from a fresh app.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertSame;

import com.garbenor.xiangyu.activity.AddMerchantActivityEx;
import com.garbenor.xiangyu.activity.EmailRegisterActivity;
import com.garbenor.xiangyu.activity.GameActivity;
import com.garbenor.xiangyu.activity.GuideActivity;
import com.garbenor.xiangyu.activity.LoginAndRegisterActivity;
import com.garbenor.xiangyu.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app's first launch against the backend stand-in, from the splash
 * through the guide and registration to MainActivity, saving each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own harness and no
	 * state carries over.
	 */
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
	public void firstLaunchShowsTheGuideThenLoginAndRegister() throws Exception {
		mApp.showSplash();
		mApp.savePng("1-splash");
		// endSplash returns the next screen; on a first launch the test expects it to be the
		// guide, and the cast fails otherwise.
		GuideActivity guide = (GuideActivity) mApp.endSplash();
		mApp.savePng("2-guide");
		mApp.passGuide(guide);

		LoginAndRegisterActivity chooser = mApp.waitForScreen(LoginAndRegisterActivity.class);
		mApp.savePng("3-login-and-register");
		mApp.click(chooser, R.id.tvRegister);
		EmailRegisterActivity register = mApp.waitForScreen(EmailRegisterActivity.class);
		mApp.type(register, R.id.etEmail, "ann@test.example");
		mApp.type(register, R.id.etPwd, "secret1");
		mApp.type(register, R.id.etName, "Ann");
		mApp.savePng("4-register");
		mApp.click(register, R.id.btnOK);
		// Answers yes to the dialog that OK raises; waitForMain can see the main screen only after
		// that.
		mApp.answerDialog(true);

		MainActivity main = (MainActivity) mApp.waitForMain();
		mApp.savePng("5-main");
		// The screen on top is hosted inside MainActivity, so its parent must be that same main
		// activity object.
		assertSame(main, mApp.current().getParent());
	}

	/** Pictures load on the image loader's threads while the screens are drawn (Add merchant's, the game's ads). */
	@Test
	public void picturesLoadWhileScreensAreDrawn() throws Exception {
		mApp.addUser("13800138000", "secret1", "Ann");
		mApp.logIn("13800138000", "secret1");
		// Leaves the screen that logIn ends on, so that openPlugin starts from the main screen.
		mApp.pressBack();
		mApp.openPlugin(AddMerchantActivityEx.class);
		mApp.waitForScreen(AddMerchantActivityEx.class);
		mApp.pressBack();
		mApp.openPlugin(GameActivity.class);
		GameActivity game = mApp.waitForScreen(GameActivity.class);
		// a first visit gives one card
		mApp.waitForText(game, R.id.number, "1" + game.getString(R.string.zhang));
	}
}
