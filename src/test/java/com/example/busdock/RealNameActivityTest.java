/*
 * Tests RealNameActivity, which shows a toast for the account's verification status, collects
 * name, ID number and Alipay account, and takes two ID photos from camera or album, each then
 * cropped, before uploading. The new driver's flow is traced from end to end. The camera's result
 * is handed over through the Robolectric shadow, the submit updates the account in BackendServer,
 * and reopening the screen shows the uploaded photos read-only. The other tests check the verified
 * driver's filled-in screen and the refusals for a short ID number or a missing photo.
 */
package com.example.busdock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 实名认证：按认证状态显示；身份证照片 拍照/相册 → 裁剪 → 上传；提交后审核中
 */
public class RealNameActivityTest extends AppTestBase {

	@Test
	public void uncertifiedDriverSubmitsHisPapersAndIsThenUnderReview() throws Exception {
		busDock main = loginAs(NEW_DRIVER);
		// Logging in as NEW_DRIVER opens a dialog on the main screen, and btn_yes leads to
		// RealNameActivity.
		dialog(main).findViewById(R.id.btn_yes).performClick();
		RealNameActivity real = (RealNameActivity) next(main);
		waitUntil(() -> ShadowToast.showedToast("未认证"));
		setText(real, R.id.edit_realname, "李明");
		setText(real, R.id.edit_identity, "320102199001011234");
		setText(real, R.id.edit_alipay, "liming@example.com");

		// 正面：拍照（手机插着存储卡）；先打开相机又按了返回，不去裁剪
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(real, R.id.identity_image1);
		dialog(real).findViewById(R.id.choose_cam).performClick();
		shadowOf(real).receiveResult(shadowOf(real).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// After the cancel, the next started activity is still the camera intent, so no crop was
		// launched.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(real).peekNextStartedActivity().getAction());
		// 再拍：相机把照片写进指定的文件，再裁剪
		click(real, R.id.identity_image1);
		dialog(real).findViewById(R.id.choose_cam).performClick();
		IntentForResult cam = shadowOf(real).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The test writes a grey JPEG to the camera intent's EXTRA_OUTPUT path, as the camera
		// would, before returning RESULT_OK.
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream photo = new FileOutputStream(out.getPath())) {
			bitmap(640, Color.GRAY).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		shadowOf(real).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// The crop finishes with a red image, which the front photo shows later.
		crop(real, out, Color.RED);
		// 反面：相册
		click(real, R.id.identity_image2);
		albumAndCrop(real, Color.GREEN);
		assertTrue(ShadowToast.showedToast("图片添加成功"));

		click(real, R.id.btn_ok);
		assertEquals("已提交", text(real, R.id.btn_ok));
		assertFalse(real.findViewById(R.id.btn_ok).isEnabled());
		BackendServer.Account me = BackendServer.account(NEW_DRIVER);
		// Submitting moves authstatus to 2. The unverified account in the last test has 1.
		assertEquals(2, me.authstatus);
		assertEquals("李明", me.legalperson);
		assertEquals("320102199001011234", me.idcard);
		assertEquals("liming@example.com", me.alipayacnt);
		// The bytes uploaded for the front photo equal the file now at the camera's output path.
		assertArrayEquals(Files.readAllBytes(new File(out.getPath()).toPath()), BackendServer.upload(me.idcardfront));

		// 再次打开：审核中，显示刚上传的两张照片，不能再改
		ShadowToast.reset();
		RealNameActivity again = (RealNameActivity) fromPersonTab(main, R.id.realnamelayout);
		waitUntil(() -> ShadowToast.showedToast("审核中"));
		// Pixel (100, 100) must be mostly red in the front photo and mostly green in the back one,
		// so the two uploads were not swapped.
		int front = shown(again, R.id.identity_image1).getPixel(100, 100);
		int back = shown(again, R.id.identity_image2).getPixel(100, 100);
		assertTrue(Color.red(front) > 200 && Color.green(front) < 60);
		assertTrue(Color.green(back) > 200 && Color.red(back) < 60);
		assertFalse(again.findViewById(R.id.edit_realname).isEnabled());
		assertFalse(again.findViewById(R.id.identity_image1).isEnabled());
	}

	@Test
	public void certifiedDriverSeesHisData() {
		RealNameActivity real = (RealNameActivity) fromPersonTab(loginAs(DRIVER), R.id.realnamelayout);
		waitUntil(() -> ShadowToast.showedToast("已认证"));
		assertEquals("王建国", text(real, R.id.edit_realname));
		assertEquals("320102198003154213", text(real, R.id.edit_identity));
		assertEquals("13800000001", text(real, R.id.edit_alipay));
		// The verified driver's stored photos are shown 64 pixels wide.
		assertEquals(64, shown(real, R.id.identity_image1).getWidth());
		assertEquals(64, shown(real, R.id.identity_image2).getWidth());
		assertEquals("已确认", text(real, R.id.btn_ok));
		// 实名资料与身份证照片经 https 收发
		assertTrue(real.URL.startsWith("https://"));
	}

	@Test
	public void shortIdNumberOrMissingPhotoIsRefused() {
		RealNameActivity real = (RealNameActivity) fromPersonTab(loginAs(NEW_DRIVER), R.id.realnamelayout);
		waitUntil(() -> ShadowToast.showedToast("未认证"));
		setText(real, R.id.edit_realname, "李明");
		// Fourteen digits are refused as a bad format.
		setText(real, R.id.edit_identity, "32010219900101");
		setText(real, R.id.edit_alipay, "liming@example.com");
		click(real, R.id.identity_image1);
		albumAndCrop(real, Color.RED);
		click(real, R.id.btn_ok);
		assertTrue(ShadowToast.showedToast("身份证号格式有误"));
		// Fifteen digits pass the format check, so the next refusal is for the missing back photo.
		setText(real, R.id.edit_identity, "320102199001011");
		click(real, R.id.btn_ok);
		assertTrue(ShadowToast.showedToast("身份证照片不能为空"));
		BackendServer.Account me = BackendServer.account(NEW_DRIVER);
		assertEquals(1, me.authstatus);
		// The backend account is unchanged: status 1 and an empty ID number.
		assertEquals("", me.idcard);
	}
}
