/*
 * Scans a QR code from the live camera preview and returns its text to the caller. onResume either
 * opens the camera at once, when the preview surface already exists, or registers the surface
 * callbacks so that surfaceCreated or surfaceChanged opens it later; hasSurface records which case
 * applies. Once open, the camera pushes each preview frame to onPreviewFrame, which tries a QR
 * decode on the frame's luminance and, on the first success, releases the camera, sets RESULT_OK
 * with the text under "result" and finishes. onPause and every open failure go through
 * closeCamera, which leaves camera null.
 */
package com.example.busdock;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：相机预览的每一帧交给 zxing 解码，解出的文字以 "result" 返回给调用者
 */
public class CaptureActivity extends AbActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	//相机预览
	@AbIocView(id = R.id.preview_view)
	private SurfaceView preview_view;

	//打开的相机，离开界面时释放
	Camera camera;
	/**
	 * Set while the preview surface exists and cleared when it is destroyed; onResume uses it to
	 * choose between opening the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface = false;
	/**
	 * One reader serves every frame; reset is called after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.twodimcode);
		//设置标题
		InitTitleBar.setTitleBar(this, "扫一扫", 20, R.drawable.back_n_2, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		// 预览画面要等 Surface 建好之后才能接上相机
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/**
	 * 打开相机，接上预览画面，每一帧回调 onPreviewFrame
	 */
	private void initCamera(SurfaceHolder holder) {
		// Guards against opening twice, for example when surfaceChanged follows surfaceCreated, or
		// onResume runs with a live surface.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			Log2.e(CaptureActivity.class, e.getMessage());
			openFailed();
		} catch (RuntimeException e) {
			// 没有相机、相机被占用或没有相机权限
			Log2.e(CaptureActivity.class, e.getMessage());
			openFailed();
		}
	}

	private void openFailed() {
		closeCamera();
		AbToastUtil.showToast(this, "相机打开失败");
		finish();
	}

	private void closeCamera() {
		if (camera != null) {
			// The frame callback is removed before stopping and releasing, and camera is nulled so
			// the next initCamera can open it again.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// 预览帧是 NV21 格式，前 宽×高 个字节就是亮度
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The crop covers the whole frame, so the source reads width×height luminance bytes; for a
		// 640×480 preview that is the first 307200 bytes of data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result result;
		try {
			result = reader.decode(bitmap);
		} catch (ReaderException e) {
			// 这一帧没有可读的二维码，等下一帧
			return;
		} finally {
			// Runs after both a hit and a miss, so state from one frame does not carry into the
			// next decode.
			reader.reset();
		}
		Log2.e(CaptureActivity.class, "扫描结果：" + result.getText());
		// closeCamera clears the preview callback first, so no later frame can decode again and
		// post a second result.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only once per surface, because surfaceChanged also routes here.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 有的宿主只报告尺寸变化，不单独报告创建
		surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
