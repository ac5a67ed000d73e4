/*
 * Runs the scan flow with Robolectric's camera and surface shadows. scan starts CaptureActivity
 * from the intent busDock sent for a result, reports a 640×480 preview surface, feeds a blank NV21
 * frame and then one carrying a QR code, and passes CaptureActivity's result code and intent back
 * to busDock. A web address must finish the capture with RESULT_OK and open MyWebView on it. Plain
 * text or a cancelled scan must toast a failure and start nothing.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * 首页“扫一扫”：CaptureActivity 解码相机预览帧，结果交回首页
 */
public class CaptureActivityTest extends AppTestBase {

	@Test
	public void scannedWebAddressOpensInMyWebView() throws Exception {
		busDock main = loginAs(DRIVER);
		CaptureActivity capture = scan(main, "https://www.shuttle.example/qr");
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("https://www.shuttle.example/qr", shadowOf(capture).getResultIntent().getStringExtra("result"));
		MyWebView web = (MyWebView) next(main);
		assertEquals(Uri.parse("https://www.shuttle.example/qr"), web.getIntent().getData());
		assertEquals("https://www.shuttle.example/qr", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void nonWebTextOrNoResultToastsFailure() throws Exception {
		busDock main = loginAs(DRIVER);
		// Plain text that is no web address still decodes, but busDock must refuse it.
		scan(main, "BUSDOCK-1001");
		assertEquals("二维码解析失败", waitToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// 没扫就返回：没有结果
		click(main, R.id.qrcode);
		// Cancelling with null data covers a scan that returns no result at all.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("二维码解析失败", waitToast());
	}

	/** 点“扫一扫”，先给一帧没有二维码的预览，再给一帧印着 text 的，把结果交回主界面 */
	private CaptureActivity scan(busDock main, String text) throws Exception {
		click(main, R.id.qrcode);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Removes the same start from the plain started-activity list too, so that a later
		// next(main) sees only what busDock starts after the result.
		shadowOf(main).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		((ShadowSurfaceView) Shadow.extract(capture.findViewById(R.id.preview_view))).getFakeSurfaceHolder()
				.emitSurfaceChanged(0, 640, 480);
		// The blank frame decodes to nothing and the activity must stay open; only the second
		// frame ends the scan.
		shadowOf(capture.camera).invokePreviewCallback(frame(null));
		assertFalse(capture.isFinishing());
		shadowOf(capture.camera).invokePreviewCallback(frame(text));
		shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return capture;
	}

	/** 640×480 的 NV21 预览帧：白底，text 不为空时中间印上它的二维码 */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a 640×480 luma plane followed by half as many chroma bytes, 460800 bytes in
		// all; filling with 0xFF makes the luma white.
		byte[] data = new byte[640 * 480 * 3 / 2];
		Arrays.fill(data, (byte) 0xFF);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (m.get(x, y)) {
						// Dark modules are written into the luma plane only, offset by 170 columns
						// and 90 rows, which centers the 300×300 code in a 640×480 frame:
						// (640-300)/2 and (480-300)/2.
						data[(y + 90) * 640 + x + 170] = 0;
					}
				}
			}
		}
		return data;
	}
}
