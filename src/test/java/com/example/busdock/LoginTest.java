/*
 * Drives the login flow with Robolectric. The launcher shows the phone and password fields without
 * moving on, and a saved account goes straight to the main screen. A successful login stores the
 * account in the "myShare" preferences and finishes the login screen. Refused or offline attempts
 * keep the login screen open and only show a toast.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动与登录
 */
public class LoginTest extends AppTestBase {

	@Test
	public void launcherOpensLoginWithItsFields() {
		Login login = launch();
		assertEquals("登录", title(login));
		assertTrue(login.findViewById(R.id.edit_phone) instanceof EditText);
		assertTrue(login.findViewById(R.id.edit_password) instanceof EditText);
		// No activity was started, so launching alone does not log anyone in.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedAccountLogsInByItself() {
		busDock main = loginAs(DRIVER);
		// The account id stored for DRIVER is expected to be 1, the same value the login test
		// below checks.
		assertEquals(1, main.getSharedPreferences("myShare", 0).getInt("acntid", -1));
	}

	@Test
	public void loginSavesTheAccountAndOpensTheMainScreen() {
		Login login = launch();
		setText(login, R.id.edit_phone, DRIVER);
		setText(login, R.id.edit_password, PASSWORD);
		// 密码走 https
		assertTrue(login.URL.startsWith("https://"));
		click(login, R.id.btn_login);
		busDock main = (busDock) next(login);
		assertTrue(login.isFinishing());
		SharedPreferences prefs = main.getSharedPreferences("myShare", 0);
		assertEquals(DRIVER, prefs.getString("mobile", null));
		assertEquals(PASSWORD, prefs.getString("password", null));
		assertEquals(1, prefs.getInt("acntid", -1));
		assertTrue(prefs.getBoolean("loginFlag", false));
		assertEquals(1, prefs.getInt("flag", 0));
		// Only the cookie's name prefix is checked, not its value.
		assertTrue(prefs.getString("cookie", "").startsWith("BUSDOCKSID="));
	}

	@Test
	public void refusedLoginShowsTheServersMessageAndStays() throws Exception {
		Login login = launch();
		setText(login, R.id.edit_phone, DRIVER);
		setText(login, R.id.edit_password, "654321");
		click(login, R.id.btn_login);
		// A wrong password and an unknown phone number both get the same server message.
		assertEquals("手机号或密码错误", waitToast());
		setText(login, R.id.edit_phone, "13700000000");
		setText(login, R.id.edit_password, PASSWORD);
		click(login, R.id.btn_login);
		assertEquals("手机号或密码错误", waitToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// After the refusals no password has been written to the preferences.
		assertNull(login.getSharedPreferences("myShare", 0).getString("password", null));
		// 没有网络：只提示网络没连接，不再提示上一次的回答
		network(null);
		click(login, R.id.btn_login);
		assertEquals("网络没连接", waitToast());
		// Waiting a second and running idle lets any late reply show itself. The latest toast must
		// then be null, so nothing, such as a repeat of the refusal, followed the offline message.
		Thread.sleep(1000);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
