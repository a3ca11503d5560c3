/*
 * Robolectric tests that drive the login, session end, register, password recovery, phone and
 * email change, and password change screens by typing into their fields and clicking their
 * buttons. TestApp.server() is set up before each test. Each click that sends a request goes
 * through send, which clears toasts and waits until no progress dialog is showing, so the
 * assertions after it read that request's result. Started activities are taken with next and built
 * by hand, and results are handed back by hand where a screen reacts to them. Mobiles come from
 * freshMobile, so tests that register never reuse a number.
 */
package com.evmeza.mayiyihuo;

import static com.evmeza.mayiyihuo.TestApp.SEED_MOBILE;
import static com.evmeza.mayiyihuo.TestApp.SEED_PASSWORD;
import static com.evmeza.mayiyihuo.TestApp.lastCode;
import static com.evmeza.mayiyihuo.TestApp.toast;
import static com.evmeza.mayiyihuo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.function.dialog.CustomProgressDialog;
import com.evmeza.mayiyihuo.function.login.LoginActivity;
import com.evmeza.mayiyihuo.function.login.RegisterActivity;
import com.evmeza.mayiyihuo.function.login.UpdateEmailActivity;
import com.evmeza.mayiyihuo.function.login.UpdatePhoneActivity;
import com.evmeza.mayiyihuo.function.login.UpdatePwdActivity;
import com.evmeza.mayiyihuo.function.outhermodule.HomeIndex;
import com.evmeza.mayiyihuo.function.outhermodule.Module4;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserAccountSafeActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserYihuobiActivity;
import com.evmeza.mayiyihuo.util.myyh_sign.ParameterUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log in, session end, register, find password and account safety (issue 5, jobs 1 to 4 and 6). */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	/**
	 * Fixed at class load; together with seq it makes each fresh mobile differ within a run and,
	 * through the clock, between runs.
	 */
	private static final long START = System.currentTimeMillis();
	/**
	 * Bumped by freshMobile; also used in the email address, so the address matches the last
	 * generated mobile.
	 */
	private static int seq;
	private SApplication app;

	@Before
	public void setUp() {
		// Runs before every test, so each test has TestApp's server set up.
		TestApp.server();
		app = SApplication.getInstance();
	}

	@Test
	public void accountTabLogsInAndShowsTheUser() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		main.findViewById(R.id.module4).performClick();
		Intent toLogin = next(main, LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(login, R.id.txt_account, SEED_MOBILE);
		type(login, R.id.txt_password, SEED_PASSWORD);
		send(login, R.id.btn_login);
		// Finishing marks a successful login; the saved token must equal the in-memory one and
		// must not be empty.
		assertTrue(login.isFinishing());
		SharedPreferences saved = app.getSharedPreferences("user_info", 0);
		assertEquals(SEED_MOBILE, saved.getString("mobile", ""));
		assertEquals(app.loginUser.getToken(), saved.getString("token", ""));
		assertFalse(app.loginUser.getToken().isEmpty());

		// Built activities are not linked, so the login result is handed to main by hand; pause
		// and resume then let main refresh the account tab.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		mc.pause().resume();
		// Waits, because the labels may be filled after resume returns.
		waitFor(() -> SEED_MOBILE.equals(text(main, R.id.lbl_phone)));
		assertEquals("蚂蚁用户", text(main, R.id.lbl_nickname));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(Module4.class.getSimpleName()).isVisible());
	}

	@Test
	public void backOnLoginReturnsToHomeTab() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		main.findViewById(R.id.module4).performClick();
		Intent toLogin = next(main, LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		// Back is sent through onKeyDown, which is expected to finish the login screen without
		// logging in.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		mc.pause().resume();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(HomeIndex.class.getSimpleName()).isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag(Module4.class.getSimpleName()).isVisible());
	}

	@Test
	public void loginRefusesBadMobileEmptyOrWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row holds the account, the password and the expected toast: a ten-digit mobile, an
		// empty password and a wrong password.
		String[][] cases = {{"1380013800", SEED_PASSWORD, app.getString(R.string.login_account_hint)},
				{SEED_MOBILE, "", app.getString(R.string.login_pasword_hint)},
				{SEED_MOBILE, "abc999", "密码错误"}};
		for (String[] c : cases) {
			type(login, R.id.txt_account, c[0]);
			type(login, R.id.txt_password, c[1]);
			send(login, R.id.btn_login);
			assertEquals(c[2], toast());
		}
		assertFalse(login.isFinishing());
		// No attempt stored a token.
		assertEquals("", app.loginUser.getToken());
	}

	@Test
	public void loginElsewhereEndsTheSession() throws Exception {
		TestApp.login(SEED_MOBILE, SEED_PASSWORD);
		// The same login is sent directly through UserAPI with the SHA1 of the password, as a
		// second device would, so the token the app holds is no longer the latest.
		JSONObject other = new JSONObject().put("LoginName", SEED_MOBILE)
				.put("Password", new ParameterUtils().ConvertTo32BitSHA1(SEED_PASSWORD));
		Object[] answer = new Object[1];
		// The callback stores its second argument; the array lets the lambda write the result.
		new UserAPI().requestServer("100", args -> answer[0] = args[1], other, 100, false);
		waitFor(() -> answer[0] != null);

		UserYihuobiActivity coins = Robolectric.buildActivity(UserYihuobiActivity.class).setup().get();
		// Peeks without taking the intent, so next below can still check it.
		waitFor(() -> shadowOf(coins).peekNextStartedActivity() != null);
		Intent toLogin = next(coins, LoginActivity.class);
		// The extra makes the login screen show the session-ended dialog checked below.
		assertEquals(1, toLogin.getIntExtra("isShowMsg", 0));
		Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
		assertTrue(dialogText().contains("账号状态过期或在其他手机登录"));
	}

	@Test
	public void paramsJsonKeepsQuotesAndBackslashes() throws Exception {
		ParameterUtils params = new ParameterUtils();
		// A quote and a backslash must survive escaping and parsing unchanged.
		params.addStringParam("Remarks", "3\" \\ 4");
		assertEquals("3\" \\ 4", new JSONObject(params.dataToJsonParams()).getString("Remarks"));
	}

	@Test
	public void registerWithTheTextedCodeThenLogIn() {
		String mobile = freshMobile();
		RegisterActivity reg = registerForm(new Intent(), mobile, null, "pass123", "pass123");
		TextView sendCode = reg.findViewById(R.id.txt_send_verify);
		// After a code is sent, the button stays disabled and shows a countdown.
		assertFalse(sendCode.isEnabled());
		assertEquals("60秒后重新发送", sendCode.getText().toString());
		assertTrue(dialogText().contains("恭喜，您已注册成功"));
		clickText(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(reg.isFinishing());
		// Advances the main looper by 60 seconds of fake time so the countdown ends.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(sendCode.isEnabled());
		assertEquals("获取验证码", sendCode.getText().toString());
		assertTrue(TestApp.login(mobile, "pass123").isFinishing());
	}

	@Test
	public void registerRefusesUsedMobileWrongCodeOrDifferentPasswords() {
		// A code is given, so none is requested; the already used mobile is refused.
		registerForm(new Intent(), SEED_MOBILE, "123456", "pass123", "pass123");
		assertEquals("该手机号已注册", toast());
		String mobile = freshMobile();
		RegisterActivity reg = registerForm(new Intent(), mobile, null, "pass123", "pass124");
		assertEquals(app.getString(R.string.login_pasword_diff), toast());
		// Changes only the first digit so the code is surely wrong: "482913" becomes "982913" and
		// "912345" becomes "012345".
		String code = lastCode(mobile);
		type(reg, R.id.txt_verify, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		// The passwords now match, so only the code can cause the refusal.
		type(reg, R.id.txt_password_confirm, "pass123");
		send(reg, R.id.btn_register);
		assertEquals("验证码错误", toast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void findPasswordReplacesTheOldOne() {
		String mobile = register("old123");
		// This extra turns the register screen into password recovery.
		registerForm(new Intent().putExtra("find_or_register", "find"), mobile, null, "new456", "new456");
		assertTrue(dialogText().contains("恭喜，您已找回密码"));
		assertTrue(TestApp.login(mobile, "new456").isFinishing());
		// Clears toasts left by the first login, so the check below sees the refusal of the old
		// password.
		ShadowToast.reset();
		assertFalse(TestApp.login(mobile, "old123").isFinishing());
		assertEquals("密码错误", toast());
	}

	@Test
	public void changePhoneWithCodeSentToTheNewOne() {
		TestApp.login(register("pass123"), "pass123");
		UserAccountSafeActivity safe = Robolectric.buildActivity(UserAccountSafeActivity.class).setup().get();
		safe.findViewById(R.id.rl_update_phone).performClick();
		UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class,
				next(safe, UpdatePhoneActivity.class)).setup().get();
		String mobile = freshMobile();
		type(phone, R.id.txt_account, mobile);
		send(phone, R.id.txt_send_verify);
		type(phone, R.id.txt_verify, lastCode(mobile));
		send(phone, R.id.btn_register);
		assertTrue(dialogText().contains("恭喜，您已修改成功"));
		// Login works with the new mobile and the unchanged password.
		assertTrue(TestApp.login(mobile, "pass123").isFinishing());
	}

	@Test
	public void verifyEmailWithTheMailedCode() {
		TestApp.login(register("pass123"), "pass123");
		ActivityController<UserAccountSafeActivity> sc = Robolectric.buildActivity(UserAccountSafeActivity.class).setup();
		sc.get().findViewById(R.id.rl_update_email).performClick();
		UpdateEmailActivity email = Robolectric.buildActivity(UpdateEmailActivity.class,
				next(sc.get(), UpdateEmailActivity.class)).setup().get();
		// Built from seq, so each run uses an address that has not been verified before.
		String address = "u" + seq + "@example.com";
		type(email, R.id.txt_account, address);
		send(email, R.id.txt_send_email);
		type(email, R.id.txt_verify, lastCode(address));
		send(email, R.id.btn_register);
		assertEquals("邮箱(" + address + ")已验证", text(email, R.id.txt_email_des));
		clickText(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(email.isFinishing());
		// Pause and resume make the safety screen reload its status.
		sc.pause().resume();
		assertEquals("已验证", text(sc.get(), R.id.txt_email_verfy));
	}

	@Test
	public void changePasswordEndsTheLoginAndOpensLoginScreen() {
		String mobile = register("pass123");
		TestApp.login(mobile, "pass123");
		// Kept so the test can check below that it opens the login screen after the change.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		// Rows are old password, new password, confirmation and expected toast: first a wrong old
		// password, then two new passwords that differ.
		String[][] cases = {{"pass999", "new123", "new123", "原密码错误"},
				{"pass123", "new123", "new124", app.getString(R.string.login_pasword_diff)}};
		for (String[] c : cases) {
			type(pwd, R.id.txt_pwd_old, c[0]);
			type(pwd, R.id.txt_password, c[1]);
			type(pwd, R.id.txt_password_confirm, c[2]);
			send(pwd, R.id.btn_login);
			assertEquals(c[3], toast());
		}
		// The other fields still hold the last row's valid values, so only the confirmation needs
		// fixing.
		type(pwd, R.id.txt_password_confirm, "new123");
		send(pwd, R.id.btn_login);
		assertTrue(pwd.isFinishing());
		assertEquals("", app.loginUser.getToken());
		// With a null default, "" shows the token was saved as empty rather than removed.
		assertEquals("", app.getSharedPreferences("user_info", 0).getString("token", null));
		// Asserts that main started the login screen once the session ended.
		next(main, LoginActivity.class);
		assertTrue(TestApp.login(mobile, "new123").isFinishing());
	}

	// ---------------------------------------------------------------- shared with the other Account tests

	static String freshMobile() {
		// "136" plus the last eight digits of START + seq, zero-padded: 1234567890123 gives
		// "13667890123", eleven digits in all.
		return "136" + String.format("%08d", (START + ++seq) % 100000000L);
	}

	/** Registers a fresh mobile through the register screen; returns it. */
	static String register(String password) {
		String mobile = freshMobile();
		registerForm(new Intent(), mobile, null, password, password);
		assertTrue(dialogText().contains("恭喜，您已注册成功"));
		return mobile;
	}

	/** Fills the register (or find-password) screen; a null code asks for one and types the texted one. */
	static RegisterActivity registerForm(Intent intent, String mobile, String code, String password, String confirm) {
		// Retargets whatever intent the caller passes, keeping its extras.
		intent.setClass(SApplication.getInstance(), RegisterActivity.class);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(reg, R.id.txt_account, mobile);
		if (code == null) {
			// send waits for the code request, so lastCode is read after the code was issued.
			send(reg, R.id.txt_send_verify);
			code = lastCode(mobile);
		}
		type(reg, R.id.txt_verify, code);
		type(reg, R.id.txt_password, password);
		type(reg, R.id.txt_password_confirm, confirm);
		send(reg, R.id.btn_register);
		return reg;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits until the request it sent (with its progress dialog) is answered. */
	static void send(Activity a, int id) {
		// Cleared first, so toast() can only return a toast raised by this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		answered();
	}

	/** Waits until no request's progress dialog is showing. */
	static void answered() {
		// Only CustomProgressDialog counts; other dialogs, such as result messages, may stay open.
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
	}

	/** The activity started next, which must be of the given class. */
	static Intent next(Activity a, Class<?> expected) {
		// Takes the intent off Robolectric's queue, so each started activity is returned once, in
		// order.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** All texts of the latest dialog. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns empty text when no dialog has been shown.
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	private static String texts(View v) {
		// Depth-first, each TextView's text is followed by a newline: a title "A" above a button
		// "B" gives "A\nB\n".
		StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return all.toString();
	}

	static void clickText(Dialog d, String text) {
		// The label is the failure message, so a failure names the text that was not found.
		assertTrue(text, clickText(d.getWindow().getDecorView(), text));
	}

	private static boolean clickText(View v, String text) {
		// A matching TextView without a click listener is passed over and the search goes on; the
		// first clickable match is clicked.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
