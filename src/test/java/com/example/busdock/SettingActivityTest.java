/*
 * Covers the settings screen opened from the Me tab of a logged-in DRIVER: the change-password
 * row, the clear-cache dialog and the log-out dialog. dialog() clicks a row and returns the newest
 * dialog, asserting that it is showing. Each dialog is opened twice, so the test checks that the
 * dismiss button changes nothing before it presses the confirm button.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ab.util.AbFileUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 设置：修改密码入口、清除缓存、退出登录
 */
public class SettingActivityTest extends AppTestBase {

	private Dialog dialog(SettingActivity s, int row) {
		click(s, row);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void changePasswordCleanCacheAndLogOut() throws Exception {
		SettingActivity s = (SettingActivity) fromPersonTab(loginAs(DRIVER), R.id.settinglayout);
		assertEquals("设置", title(s));
		click(s, R.id.changepwdlayout);
		assertEquals(ChangePswActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// One file in the image download directory and one in the cache directory let the test see
		// that clearing removes both.
		File image = new File(AbFileUtil.getImageDownloadDir(s), "1.jpg");
		File cache = new File(s.getCacheDir(), "a.tmp");
		// createNewFile returns false when the file already exists, so this also asserts that both
		// files are new.
		assertTrue(image.createNewFile() && cache.createNewFile());
		Dialog d = dialog(s, R.id.cleanlayout);
		d.findViewById(R.id.btn_noclean).performClick();
		// The test waits for the dialog to close instead of checking right away.
		waitUntil(() -> !d.isShowing());
		assertTrue(image.exists() && cache.exists());
		Dialog d2 = dialog(s, R.id.cleanlayout);
		d2.findViewById(R.id.btn_yesclean).performClick();
		assertEquals("缓存已清除", waitToast());
		assertFalse(d2.isShowing() || image.exists() || cache.exists());

		Dialog d3 = dialog(s, R.id.exitlayout);
		d3.findViewById(R.id.layout_close).performClick();
		waitUntil(() -> !d3.isShowing());
		assertFalse(s.isFinishing());
		// The second log-out dialog is confirmed, which must finish the screen and clear the saved
		// password and login flag.
		dialog(s, R.id.exitlayout).findViewById(R.id.layout_exit).performClick();
		assertTrue(s.isFinishing());
		SharedPreferences prefs = s.getSharedPreferences("myShare", 0);
		assertNull(prefs.getString("password", null));
		assertFalse(prefs.contains("loginFlag"));
		Intent intent = shadowOf(s).getNextStartedActivity();
		// Masks out all other flags: NEW_TASK and CLEAR_TASK must both be set, so the stack below
		// the new Login is dropped.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		// 登录界面不再自动登录
		Login login = (Login) start(intent);
		// With the password cleared, the restarted Login starts no activity on its own.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
