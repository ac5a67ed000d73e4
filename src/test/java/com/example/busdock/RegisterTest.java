/*
 * Exercises the Register screen reached from Login against BackendServer. One test requests an SMS
 * code, registers with the code BackendServer holds for the phone, checks the stored account and
 * then logs in with it. The other walks through each client-side refusal and then a server refusal
 * of a wrong code. open() and fill() share the fixed PHONE, and fill() rewrites every input at
 * once, so each step can break exactly one input while the rest stay valid.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.example.server.BackendServer;

import org.junit.Test;

/**
 * 注册
 */
public class RegisterTest extends AppTestBase {

	/**
	 * Both tests register this phone, and the second asserts that BackendServer has no account for
	 * it until a registration succeeds.
	 */
	private static final String PHONE = "13700000001";

	private Register open() {
		Login login = launch();
		click(login, R.id.register);
		return (Register) next(login);
	}

	/**
	 * Sets all five inputs on each call, so a later call fully replaces an earlier one; the phone
	 * is always PHONE.
	 */
	private void fill(Register r, String code, String pwd1, String pwd2, boolean agree) {
		setText(r, R.id.edit_phone, PHONE);
		setText(r, R.id.edit_code2, code);
		setText(r, R.id.edit_password, pwd1);
		setText(r, R.id.edit_password2, pwd2);
		((CheckBox) r.findViewById(R.id.radiobtn)).setChecked(agree);
	}

	@Test
	public void newAccountRegistersAndLogsIn() {
		Register r = open();
		assertEquals("注册", title(r));
		setText(r, R.id.edit_phone, PHONE);
		click(r, R.id.btn_getCode);
		assertEquals("验证码已发送", waitToast());
		// The code is read from BackendServer, so it only exists once the getCode click above has
		// been answered.
		fill(r, BackendServer.smsCode(PHONE), "abcdef", "abcdef", true);
		// 密码走 https
		assertTrue(r.URL.startsWith("https://"));
		click(r, R.id.btn_register);
		assertEquals("注册成功", waitToast());
		assertTrue(r.isFinishing());
		BackendServer.Account a = BackendServer.account(PHONE);
		assertEquals("abcdef", a.password);
		assertEquals(1, a.authstatus);

		// 回到登录界面，用新账号登录
		Login login = launch();
		// launch() is called again because the successful registration finished the Register
		// screen.
		setText(login, R.id.edit_phone, PHONE);
		setText(login, R.id.edit_password, "abcdef");
		click(login, R.id.btn_login);
		busDock main = (busDock) next(login);
		// The saved acntid must equal the id of the account just created, which proves the login
		// used the new credentials.
		assertEquals(a.acntid, main.getSharedPreferences("myShare", 0).getInt("acntid", -1));
	}

	@Test
	public void checksBeforeSendingAndServerRefusals() {
		Register r = open();
		// 已注册的手机号拿不到验证码
		setText(r, R.id.edit_phone, DRIVER);
		click(r, R.id.btn_getCode);
		assertEquals("该手机号已注册", waitToast());
		setText(r, R.id.edit_phone, PHONE);
		click(r, R.id.btn_getCode);
		// Only the toast is consumed here; its text is already checked in the other test.
		waitToast();
		String code = BackendServer.smsCode(PHONE);

		// Each fill leaves one input wrong with the others valid; "abc" is three characters, below
		// the six the length check needs.
		fill(r, "", "abcdef", "abcdef", true);
		click(r, R.id.btn_register);
		assertEquals("验证码不能为空!", waitToast());
		fill(r, code, "", "abcdef", true);
		click(r, R.id.btn_register);
		assertEquals("密码不能为空!", waitToast());
		fill(r, code, "abc", "abc", true);
		click(r, R.id.btn_register);
		assertEquals("密码必须6位以上.", waitToast());
		fill(r, code, "abcdef", "abcdeg", true);
		click(r, R.id.btn_register);
		assertEquals("两次输入密码不一致！", waitToast());
		fill(r, code, "abcdef", "abcdef", false);
		click(r, R.id.btn_register);
		assertEquals("请先阅读并同意用户协议", waitToast());
		// The agreement box is still unchecked from the previous fill, so getting the empty-phone
		// message shows that the phone is checked before the agreement.
		setText(r, R.id.edit_phone, "");
		click(r, R.id.btn_register);
		assertEquals("手机号不能为空!", waitToast());
		assertNull(BackendServer.account(PHONE));

		// 错的验证码由服务器拒绝，界面留着
		fill(r, code.equals("111111") ? "222222" : "111111", "abcdef", "abcdef", true);
		// Picks a six-digit code that always differs from the real one, so the refusal must come
		// from the server and not from a client check.
		click(r, R.id.btn_register);
		assertEquals("验证码错误", waitToast());
		assertFalse(r.isFinishing());
		assertNull(BackendServer.account(PHONE));
		// No activity started and the screen is still open, so a refused code leaves the user on
		// Register.
		assertNull(shadowOf(r).getNextStartedActivity());
	}
}
