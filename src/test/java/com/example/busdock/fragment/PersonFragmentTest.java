/*
 * Checks the Me tab of the main screen for DRIVER. Each row in rows must start the activity at the
 * same index in screens. The avatar flow then picks an album image that albumAndCrop answers with
 * a blue crop, which must be shown on the tab and saved to the myheader preferences. A camera
 * attempt answered with RESULT_CANCELED must leave the avatar alone, and My Profile must still
 * show the 200-pixel blue image.
 */
package com.example.busdock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.busdock.AboutUsActivity;
import com.example.busdock.AppTestBase;
import com.example.busdock.MyCarActivity;
import com.example.busdock.MyOrderMainActivity;
import com.example.busdock.MyProfileActivity;
import com.example.busdock.R;
import com.example.busdock.RealNameActivity;
import com.example.busdock.SettingActivity;
import com.example.busdock.SuggestActivity;
import com.example.busdock.busDock;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 我：各行打开各自的界面；头像 相册 → 裁剪 → 保存并在我的资料里显示
 */
public class PersonFragmentTest extends AppTestBase {

	@Test
	public void rowsOpenTheirScreensAndTheCroppedAvatarIsKept() {
		busDock main = loginAs(DRIVER);
		click(main, R.id.id_indicator_four);
		assertEquals("我", title(main));

		// rows and screens are parallel arrays; getNextStartedActivity removes each intent, so
		// every click is checked on its own.
		int[] rows = { R.id.myprofilelayout, R.id.myorderlayout, R.id.realnamelayout, R.id.mycarlayout,
				R.id.settinglayout, R.id.helplayout, R.id.aboutlayout };
		Class<?>[] screens = { MyProfileActivity.class, MyOrderMainActivity.class, RealNameActivity.class,
				MyCarActivity.class, SettingActivity.class, SuggestActivity.class, AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// 头像：相册选一张，系统裁剪后交回 data
		click(main, R.id.image_me_header);
		Bitmap cropped = albumAndCrop(main, Color.BLUE);

		// assertSame requires the tab to show the very Bitmap object returned by the crop.
		assertSame(cropped, shown(main, R.id.image_me_header));
		assertNotNull(main.getSharedPreferences("myheader", 0).getString("image_header", null));
		// 打开相机又按了返回：不去裁剪，头像不变
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(main, R.id.image_me_header);
		dialog(main).findViewById(R.id.choose_cam).performClick();
		// The camera request is answered with RESULT_CANCELED and no data, as when the user backs
		// out.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// peek leaves the queue unchanged: the next started activity is still the camera capture,
		// so no crop request followed the cancel.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).peekNextStartedActivity().getAction());
		click(main, R.id.myprofilelayout);
		Bitmap shown = shown(next(main), R.id.image_mp_header);
		// A width of 200 and a blue pixel at (100, 100) show that My Profile loads the saved crop,
		// unchanged by the cancelled camera attempt.
		assertEquals(200, shown.getWidth());
		assertEquals(Color.BLUE, shown.getPixel(100, 100));
	}
}
