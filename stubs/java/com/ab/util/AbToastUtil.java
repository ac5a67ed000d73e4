/*
 * 代替 AndBase 库的 com.ab.util.AbToastUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 工具：任何线程都可调用，非主线程时转到主线程显示。
 */
public class AbToastUtil {

	/**
	 * 显示短 Toast；context 为 null 或文字为空时不做事
	 */
	public static void showToast(final Context context, final String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 同 showToast（任何线程）
	 */
	public static void showToastInThread(Context context, String text) {
		showToast(context, text);
	}
}
