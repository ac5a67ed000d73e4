/*
 * Recovers a password in two steps on one ForgotPsw screen: an SMS code for the phone number, then
 * the new password entered twice. The new password is then used to log in. Local checks on empty,
 * short or mismatched passwords run before the server checks the code. An unregistered phone
 * number gets no code, and a wrong code leaves the stored password unchanged.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.server.BackendServer;

import org.junit.Test;

/**
 * 找回密码：ForgetPwdFragment → ConfirmPwdFragment → 登录
 */
public class ForgotPswTest extends AppTestBase {

	private ForgotPsw open() {
		Login login = launch();
		click(login, R.id.forget);
		return (ForgotPsw) next(login);
	}

	/** 第一步：手机号、发验证码、填验证码、下一步 */
	private void stepOne(ForgotPsw f, String code) {
		setText(f, R.id.et_phone, DRIVER);
		click(f, R.id.btn_code);
		assertEquals("验证码已发送", waitToast());
		// With null, the code the server actually sent is used; any other value is typed as given.
		setText(f, R.id.et_code, code == null ? BackendServer.smsCode(DRIVER) : code);
		click(f, R.id.btn_next);
	}

	private void finishWith(ForgotPsw f, String pwd1, String pwd2) {
		setText(f, R.id.et_newpwd, pwd1);
		setText(f, R.id.et_confirmpwd, pwd2);
		click(f, R.id.btn_finish);
	}

	@Test
	public void smsCodeSetsANewPasswordThatLogsIn() {
		ForgotPsw f = open();
		assertEquals("找回密码", title(f));
		// Next stays disabled until a code has been sent.
		assertFalse(f.findViewById(R.id.btn_next).isEnabled());
		stepOne(f, null);
		finishWith(f, "654321", "654321");
		assertEquals("密码修改成功", waitToast());
		assertTrue(f.isFinishing());
		assertEquals("654321", BackendServer.account(DRIVER).password);

		Login login = (Login) next(f);
		setText(login, R.id.edit_phone, DRIVER);
		setText(login, R.id.edit_password, "654321");
		click(login, R.id.btn_login);
		busDock main = (busDock) next(login);
		// acntid 1 in myShare shows the login was for DRIVER's account.
		assertEquals(1, main.getSharedPreferences("myShare", 0).getInt("acntid", -1));
	}

	@Test
	public void refusedPhoneCodeAndPasswords() {
		ForgotPsw f = open();
		// 未注册的手机号：拿不到验证码，下一步仍不可用
		setText(f, R.id.et_phone, "13700000001");
		click(f, R.id.btn_code);
		assertEquals("该手机号未注册", waitToast());
		assertFalse(f.findViewById(R.id.btn_next).isEnabled());
		// BackendServer records no code for the unregistered number.
		assertNull(BackendServer.smsCode("13700000001"));

		setText(f, R.id.et_phone, DRIVER);
		click(f, R.id.btn_code);
		waitToast();
		click(f, R.id.btn_next);
		assertEquals("请输入验证码", waitToast());
		// With no code entered the screen stays on step one, so the finish button is not there
		// yet.
		assertEquals(null, f.findViewById(R.id.btn_finish));

		// 错的验证码：本地检查都过了，服务器拒绝，密码不变
		String code = BackendServer.smsCode(DRIVER);
		// Picks whichever of two values differs from the real code, so the code is always wrong.
		setText(f, R.id.et_code, code.equals("111111") ? "222222" : "111111");
		click(f, R.id.btn_next);
		finishWith(f, "", "654321");
		assertEquals("密码不能为空!", waitToast());
		finishWith(f, "65432", "65432");
		assertEquals("密码必须6位以上.", waitToast());
		finishWith(f, "654321", "654320");
		assertEquals("两次输入密码不一致！", waitToast());
		finishWith(f, "654321", "654321");
		// Only after every local check passes does the server see the request and reject the code.
		assertEquals("验证码错误", waitToast());
		assertFalse(f.isFinishing());
		assertEquals(PASSWORD, BackendServer.account(DRIVER).password);
	}
}
