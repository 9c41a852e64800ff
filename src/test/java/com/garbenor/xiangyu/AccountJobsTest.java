/*
 * Drives each account flow through the real screens under Robolectric. AppHarness launches the
 * app, types into fields, clicks, answers dialogs and waits for toasts or screens, while Backend
 * holds the server-side accounts and the SMS codes it sends. Each test seeds users with addUser,
 * walks from launch or through openRegister, openLogin or openSettings, and checks the toast text,
 * the screen reached, or stored state such as the "httpuser" preference and IMKernel's local user.
 * Fields keep their text between attempts, so a retry types only the field it changes.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.im.IMKernel;
import com.garbenor.standin.Backend;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.activity.AuthActivity;
import com.garbenor.xiangyu.activity.BindEmailActivity;
import com.garbenor.xiangyu.activity.BindPhoneActivity;
import com.garbenor.xiangyu.activity.ChangePasswdActivity;
import com.garbenor.xiangyu.activity.EmailRegisterActivity;
import com.garbenor.xiangyu.activity.Findpwd_ByemailActivity;
import com.garbenor.xiangyu.activity.Findpwd_BycphoneActivity;
import com.garbenor.xiangyu.activity.LoginActivity;
import com.garbenor.xiangyu.activity.LoginAndRegisterActivity;
import com.garbenor.xiangyu.activity.MainActivity;
import com.garbenor.xiangyu.activity.MoreSetActivity;
import com.garbenor.xiangyu.activity.PersonalInfoRegisterActivity;
import com.garbenor.xiangyu.activity.PhoneRegisterActivity;
import com.garbenor.xiangyu.model.Fengcai;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import javax.imageio.ImageIO;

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
 * The account jobs (start, register, log in, passwords, bindings, log out), each from the app's
 * start against the backend stand-in, driven on the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XHApplication.class)
public class AccountJobsTest {

	private static final String EMAIL = "ann@test.example";
	private static final String PHONE = "13800138000";

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own harness.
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
	public void registerByEmail() throws Exception {
		// The address already has an account, so the first submit must be refused.
		mApp.addUser(EMAIL, "secret1", "Ann");
		EmailRegisterActivity register = openRegister();
		mApp.type(register, R.id.etEmail, EMAIL);
		mApp.type(register, R.id.etPwd, "secret2");
		mApp.type(register, R.id.etName, "Bob");
		mApp.click(register, R.id.btnOK);
		// Registration asks for confirmation before it is sent, and answering yes lets it go.
		mApp.answerDialog(true);
		assertEquals(register.getString(R.string.toast_email_had_registered), mApp.waitForToast());

		// Only the email changes; the password and name typed before are still in their fields.
		mApp.type(register, R.id.etEmail, "bob@test.example");
		mApp.click(register, R.id.btnOK);
		mApp.answerDialog(true);
		mApp.waitForMain();
		// The "im" preferences hold the account the app logged into, so this shows the new account
		// is the active one.
		assertEquals("bob@test.example", register.getSharedPreferences("im", 0).getString("httpuser", null));
	}

	@Test
	public void registerByPhoneWithTheCodeSent() throws Exception {
		mApp.clickText(openRegister(), R.string.cphone_register);
		PhoneRegisterActivity phone = mApp.waitForScreen(PhoneRegisterActivity.class);
		mApp.type(phone, R.id.etPhone, PHONE);
		mApp.click(phone, R.id.btnSend);
		// After the code is sent, the flow moves to the registration form, whose etEmail field
		// takes the code on this path.
		EmailRegisterActivity form = mApp.waitForScreen(EmailRegisterActivity.class);
		String code = Backend.getSmsCode(PHONE);
		assertNotNull(code);
		// Appending a digit makes a code that cannot match the one sent.
		mApp.type(form, R.id.etEmail, code + "9");
		mApp.type(form, R.id.etPwd, "secret1");
		mApp.type(form, R.id.etName, "Ann");
		mApp.click(form, R.id.btnOK);
		mApp.answerDialog(true);
		assertEquals(form.getString(R.string.toast_verify_code_error), mApp.waitForToast());

		mApp.type(form, R.id.etEmail, code);
		mApp.click(form, R.id.btnOK);
		mApp.answerDialog(true);
		mApp.waitForMain();
		// On the phone path, the phone number is stored as the login user.
		assertEquals(PHONE, form.getSharedPreferences("im", 0).getString("httpuser", null));
	}

	@Test
	public void logInTellsWrongPasswordAndUnknownUser() throws Exception {
		mApp.addUser(EMAIL, "secret1", "Ann");
		LoginActivity login = openLogin();
		mApp.type(login, R.id.etUser, EMAIL);
		mApp.type(login, R.id.etPwd, "secret2");
		mApp.click(login, R.id.btnOK);
		// The user exists, so a wrong password gets the password toast rather than the
		// unknown-user one.
		assertEquals(login.getString(R.string.toast_pwd_error), mApp.waitForToast());
		mApp.type(login, R.id.etUser, "nobody@test.example");
		mApp.click(login, R.id.btnOK);
		// An unknown user is reported as such, even though the password field still holds a wrong
		// password.
		assertEquals(login.getString(R.string.toast_user_not_exists), mApp.waitForToast());

		mApp.type(login, R.id.etUser, EMAIL);
		mApp.type(login, R.id.etPwd, "secret1");
		mApp.click(login, R.id.btnOK);
		// waitForMain returns only once the main screen appears, which proves the login went
		// through.
		mApp.waitForMain();
	}

	@Test
	public void findPasswordByPhone() throws Exception {
		mApp.addUser(PHONE, "secret1", "Ann");
		LoginActivity login = openLogin();
		mApp.clickText(login, R.string.forget_pwd);
		// Forgot-password offers a menu of ways to recover, and this picks the phone one.
		mApp.chooseMenuItem(R.string.find_byphone);
		Findpwd_BycphoneActivity find = mApp.waitForScreen(Findpwd_BycphoneActivity.class);
		mApp.type(find, R.id.inputcphone, PHONE);
		mApp.clickText(find, R.string.next_step);
		// step_two takes the code and the new password, and it appears only after the code was
		// sent.
		mApp.waitForView(find, R.id.step_two);
		mApp.type(find, R.id.inputcode, Backend.getSmsCode(PHONE));
		mApp.type(find, R.id.codeone, "secret2");
		mApp.type(find, R.id.codetwo, "secret2");
		mApp.clickText(find, R.string.next_step);
		assertEquals(find.getString(R.string.toast_changepwdsuccess), mApp.waitForToast());

		// After the reset, the app returns to the login screen, where only the new password is
		// tried.
		login = mApp.waitForScreen(LoginActivity.class);
		mApp.type(login, R.id.etUser, PHONE);
		mApp.type(login, R.id.etPwd, "secret2");
		mApp.click(login, R.id.btnOK);
		mApp.waitForMain();
	}

	@Test
	public void findPasswordByEmail() throws Exception {
		mApp.addUser(EMAIL, "secret1", "Ann");
		mApp.clickText(openLogin(), R.string.forget_pwd);
		mApp.chooseMenuItem(R.string.find_byemaile);
		Findpwd_ByemailActivity find = mApp.waitForScreen(Findpwd_ByemailActivity.class);
		mApp.type(find, R.id.etUser, "nobody@test.example");
		mApp.click(find, R.id.btnOK);
		assertEquals(find.getString(R.string.toast_email_not_exits), mApp.waitForToast());
		mApp.type(find, R.id.etUser, EMAIL);
		mApp.click(find, R.id.btnOK);
		assertEquals(find.getString(R.string.request_success), mApp.waitForToast());
	}

	@Test
	public void changePassword() throws Exception {
		mApp.addUser(EMAIL, "secret1", "Ann");
		mApp.click(openSettings(EMAIL), R.id.change_passwd);
		ChangePasswdActivity change = mApp.waitForScreen(ChangePasswdActivity.class);
		// The two new passwords match, so the wrong current password is the only error.
		mApp.type(change, R.id.current_pwd, "secret9");
		mApp.type(change, R.id.new_pwd, "secret2");
		mApp.type(change, R.id.new_pwd2, "secret2");
		mApp.clickText(change, R.string.ok);
		assertEquals(change.getString(R.string.current_pwd_error), mApp.waitForToast());
		mApp.type(change, R.id.current_pwd, "secret1");
		mApp.clickText(change, R.string.ok);
		assertEquals(change.getString(R.string.change_pwd_success), mApp.waitForToast());
		// A successful change returns to the settings screen.
		mApp.waitForScreen(MoreSetActivity.class);
	}

	@Test
	public void seeBindingsAndBindAPhone() throws Exception {
		mApp.addUser(EMAIL, "secret1", "Ann");
		mApp.click(openSettings(EMAIL), R.id.tvAuth);
		AuthActivity auth = mApp.waitForScreen(AuthActivity.class);
		// The bindings screen shows the account's email before the phone row is used.
		mApp.waitForText(auth, R.id.tvEmail, EMAIL);
		mApp.click(auth, R.id.viewPhone);
		BindPhoneActivity bind = mApp.waitForScreen(BindPhoneActivity.class);
		// viewBind takes the phone number. After sending, viewInput takes the code and the account
		// password.
		mApp.waitForView(bind, R.id.viewBind);
		mApp.type(bind, R.id.etPhone, PHONE);
		mApp.click(bind, R.id.btnSend);
		mApp.waitForView(bind, R.id.viewInput);
		mApp.type(bind, R.id.etCode, Backend.getSmsCode(PHONE));
		mApp.type(bind, R.id.etPwd, "secret1");
		mApp.click(bind, R.id.btnOK);
		assertEquals(bind.getString(R.string.bind_success), mApp.waitForToast());
		// Back on the bindings screen, the new phone number is shown.
		mApp.waitForText(mApp.waitForScreen(AuthActivity.class), R.id.tvPhone, PHONE);
	}

	@Test
	public void seeBindingsAndBindAnEmail() throws Exception {
		mApp.addUser(PHONE, "secret1", "Ann");
		mApp.click(openSettings(PHONE), R.id.tvAuth);
		AuthActivity auth = mApp.waitForScreen(AuthActivity.class);
		mApp.waitForText(auth, R.id.tvPhone, PHONE);
		mApp.click(auth, R.id.viewEmail);
		BindEmailActivity bind = mApp.waitForScreen(BindEmailActivity.class);
		mApp.waitForView(bind, R.id.viewBind);
		mApp.type(bind, R.id.etEmail, EMAIL);
		mApp.type(bind, R.id.etPwd, "secret1");
		// Binding an email confirms the account password together with the address. The next step
		// shows the address, and complete finishes the binding.
		mApp.clickText(bind, R.string.next_step);
		mApp.waitForText(bind, R.id.tvEmail, EMAIL);
		mApp.clickText(bind, R.string.complete);
		mApp.waitForText(mApp.waitForScreen(AuthActivity.class), R.id.tvEmail, EMAIL);
	}

	@Test
	public void logOutBackToLogin() throws Exception {
		mApp.addUser(EMAIL, "secret1", "Ann");
		mApp.click(openSettings(EMAIL), R.id.btnlogout);
		mApp.answerDialog(true);
		mApp.waitForScreen(LoginAndRegisterActivity.class);
		// Only the chooser stays open, so logging out clears the back stack.
		assertEquals(1, mApp.openActivities());
		assertEquals("", IMKernel.getLocalUser());
		// With no local user and auto login off, the next launch will not log in by itself.
		assertFalse(XHApplication.isAutoLogin());
	}

	@Test
	public void autoLoginStartGoesStraightToMain() throws Exception {
		mApp.addUser(EMAIL, "secret1", "Ann");
		mApp.logIn(EMAIL, "secret1");
		String user = IMKernel.getLocalUser();
		// Closing and relaunching starts the app's screens anew while the stored login remains.
		mApp.closeApp();

		mApp.launch();
		// Checked right after launch, before any waiting, so the main screen is the first one
		// shown.
		assertTrue(mApp.top() instanceof MainActivity);
		// The IM login follows the main screen and restores the same user as before.
		mApp.waitForIMLogin();
		assertEquals(user, IMKernel.getLocalUser());
	}

	@Test
	public void signInWithWeiboANewAccountRegistersAKnownOneGoesStraightIn() throws Exception {
		// Stored before launch, so tapping the Weibo icon finds an account already signed in and
		// needs no web sign-in.
		storeWeiboUser();
		mApp.click(mApp.launchPastGuide(), R.id.ivWb);
		EmailRegisterActivity form = mApp.waitForScreen(EmailRegisterActivity.class);
		// A new Weibo account hides the account fields, so registering needs only a name.
		assertFalse(form.findViewById(R.id.viewAccount).isShown());
		mApp.type(form, R.id.etName, "Ann");
		mApp.click(form, R.id.btnOK);
		mApp.answerDialog(true);
		mApp.waitForMain();
		String user = IMKernel.getLocalUser();

		// The account now exists, so the same Weibo sign-in after logging out goes straight to the
		// main screen.
		mApp.click(mApp.logOut(), R.id.ivWb);
		mApp.waitForMain();
		assertEquals(user, IMKernel.getLocalUser());
	}

	@Test
	public void completeTheProfileAtRegistration() throws Exception {
		LoginAndRegisterActivity chooser = mApp.launchPastGuide();
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("type", "1");
		// The login user is the address, "-" and the SHA-1 of the address joined with
		// XHApplication.KEY_HTTP; the password is sent as its MD5.
		values.put("loginuser", EMAIL + "-" + Encrypter.encryptBySHA1(EMAIL + XHApplication.KEY_HTTP));
		values.put("password", Encrypter.encryptByMD5("secret1"));
		PersonalInfoRegisterActivity.launch(chooser, values);
		PersonalInfoRegisterActivity info = mApp.waitForScreen(PersonalInfoRegisterActivity.class);
		mApp.type(info, R.id.etNick, "Ann");
		mApp.clickText(info, R.string.complete);
		// Complete is refused while the birthday is still empty.
		assertEquals(info.getString(R.string.toast_complete_birthday), mApp.waitForToast());

		mApp.click(info, R.id.tvBirthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 means May. Only the year is checked later.
		date.updateDate(1995, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mApp.click(info, R.id.viewPurpose);
		// Index 2 is the third purpose, which the profile later reports as "3".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		mApp.pump();
		// The nickname field must still take focus after the dialogs have closed.
		assertTrue(info.findViewById(R.id.etNick).isFocusable());
		// the avatar: a picture from the gallery, cropped
		mApp.click(info, R.id.ivPhoto);
		// Choosing the album option sends an intent out, which waitForIntentOut returns.
		mApp.chooseMenuItem(R.string.albums);
		File picture = new File(info.getCacheDir(), "gallery.jpg");
		// A real 64x64 JPEG is written so the app has an image file to work with.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(info).receiveResult(mApp.waitForIntentOut(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		mApp.pump();
		// The second outgoing intent is the crop, and its result carries no data.
		shadowOf(info).receiveResult(mApp.waitForIntentOut(), Activity.RESULT_OK, null);
		mApp.pump();
		mApp.clickText(info, R.string.complete);
		// the avatar goes up first, then the app asks
		mApp.waitUntil("the question to register", new AppHarness.Condition() {
			@Override
			public boolean holds() {
				// Only a showing XDialog counts, so any other dialog shown in the meantime does
				// not end the wait.
				return ShadowDialog.getLatestDialog() instanceof XDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		mApp.answerDialog(true);
		mApp.waitForMain();

		// runEvent is synchronous, so the saved profile is read back from Backend right here.
		Fengcai me = AndroidEventManager.getInstance().runEvent(XHEventCode.HTTP_GetHomePageFengcai).getReturnParamAtIndex(0);
		assertEquals("Ann", me.getName());
		assertEquals("3", me.getFpurpose());
		assertTrue(me.getAvatar().contains("/upload/"));
		Calendar born = Calendar.getInstance();
		// The birthday is in seconds, so it is multiplied by 1000 for Calendar's milliseconds.
		born.setTimeInMillis(me.getBirthday() * 1000);
		assertEquals(1995, born.get(Calendar.YEAR));
	}

	@Test
	public void bindWeiboFromTheBindings() throws Exception {
		mApp.addUser(EMAIL, "secret1", "Ann");
		mApp.click(openSettings(EMAIL), R.id.tvAuth);
		AuthActivity auth = mApp.waitForScreen(AuthActivity.class);
		mApp.waitForText(auth, R.id.tvEmail, EMAIL);
		// Stored only after the bindings screen has loaded, so the Weibo account is first found
		// when its row is tapped.
		storeWeiboUser();
		mApp.click(auth, R.id.viewSina);
		// The name shown is the "name" value written in storeWeiboUser.
		mApp.waitForText(auth, R.id.tvSinaName, "Ann on Weibo");
	}

	/** The Weibo account signed in on the device, as ShareSDK keeps it. */
	private void storeWeiboUser() {
		// commit writes synchronously, so the values are in place before the next step reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_" + SinaWeibo.NAME, 0).edit()
				.putString("userId", "5001").putString("token", "t5001").putString("name", "Ann on Weibo")
				.putString("description", "Hello").putString("profile_url", "ann5001").commit();
	}

	/** First launch: the guide's last page, then the login/register chooser's "register". */
	private EmailRegisterActivity openRegister() throws Exception {
		// launchPastGuide returns the login/register chooser, and this taps its register link.
		mApp.click(mApp.launchPastGuide(), R.id.tvRegister);
		return mApp.waitForScreen(EmailRegisterActivity.class);
	}

	private LoginActivity openLogin() throws Exception {
		mApp.click(mApp.launchPastGuide(), R.id.tvLogin);
		return mApp.waitForScreen(LoginActivity.class);
	}

	/** Logs in, opens the menu and its settings plugin. */
	private MoreSetActivity openSettings(String user) throws Exception {
		mApp.logIn(user, "secret1");
		mApp.pressBack();
		// openPlugin, then waitForScreen, returns the settings screen once it is showing.
		mApp.openPlugin(MoreSetActivity.class);
		return mApp.waitForScreen(MoreSetActivity.class);
	}
}
