/*
 * Changes the password from the Settings screen and shows the new password logs in while the old
 * one is refused. Short or mismatched new passwords, which clear the offending field, and a wrong
 * old password must leave the stored password unchanged and keep the screen open.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.server.BackendServer;

import org.junit.Test;

/**
 * 修改密码
 */
public class ChangePswActivityTest extends AppTestBase {

	/**
	 * Fills the old password and both new-password fields, then submits.
	 */
	private void change(ChangePswActivity c, String old, String pwd1, String pwd2) {
		setText(c, R.id.edit_old_psw, old);
		setText(c, R.id.edit_new_psw, pwd1);
		setText(c, R.id.edit_new_psw2, pwd2);
		click(c, R.id.btn_changepsw);
	}

	@Test
	public void newPasswordLogsInAndTheOldOneIsRefused() {
		SettingActivity s = (SettingActivity) fromPersonTab(loginAs(DRIVER), R.id.settinglayout);
		click(s, R.id.changepwdlayout);
		ChangePswActivity c = (ChangePswActivity) next(s);
		assertEquals("修改密码", title(c));
		change(c, PASSWORD, "654321", "654321");
		assertEquals("密码修改成功", waitToast());
		assertTrue(c.isFinishing());
		// The change is checked on the server account, not just in the toast.
		assertEquals("654321", BackendServer.account(DRIVER).password);

		// A fresh launch with nothing typed tries the old password first, which the server must
		// now refuse.
		Login login = launch();
		setText(login, R.id.edit_phone, DRIVER);
		setText(login, R.id.edit_password, PASSWORD);
		click(login, R.id.btn_login);
		assertEquals("手机号或密码错误", waitToast());
		setText(login, R.id.edit_password, "654321");
		click(login, R.id.btn_login);
		assertTrue(next(login) instanceof busDock);
	}

	@Test
	public void shortOrDifferingNewPasswordAndWrongOldPassword() {
		loginAs(DRIVER);
		// Opened directly after logging in, skipping the Settings route.
		ChangePswActivity c = (ChangePswActivity) start(new Intent(context(), ChangePswActivity.class));
		change(c, PASSWORD, "12345", "12345");
		assertEquals("密码长度不能小于6位", waitToast());
		assertEquals("", text(c, R.id.edit_new_psw));
		change(c, PASSWORD, "654321", "654320");
		assertEquals("两次输入的密码不一致", waitToast());
		assertEquals("", text(c, R.id.edit_new_psw2));
		change(c, "111111", "654321", "654321");
		assertEquals("原密码错误", waitToast());
		assertFalse(c.isFinishing());
		assertEquals(PASSWORD, BackendServer.account(DRIVER).password);
	}
}
