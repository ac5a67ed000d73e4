package com.example.busdock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.ab.fragment.AbSampleDialogFragment;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * 我（job 28）：各行打开各自的界面；头像 相册 → 裁剪 → 保存并在我的资料里显示
 */
public class PersonFragmentTest extends AppTestBase {

	@Test
	public void rowsOpenTheirScreensAndTheCroppedAvatarIsKept() {
		busDock main = loginAs(DRIVER);
		click(main, R.id.id_indicator_four);
		assertEquals("我", main.getTitleBar().getTitleTextButton().getText().toString());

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
		AbSampleDialogFragment dialog = (AbSampleDialogFragment) main.getSupportFragmentManager().findFragmentByTag("AbDialog");
		dialog.getContentView().findViewById(R.id.choose_album).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		assertSame(cropped, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image_me_header)).getDrawable()).getBitmap());
		assertNotNull(main.getSharedPreferences("myheader", 0).getString("image_header", null));
		click(main, R.id.myprofilelayout);
		Activity profile = next(main);
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.image_mp_header)).getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(Color.BLUE, shown.getPixel(100, 100));
	}
}
