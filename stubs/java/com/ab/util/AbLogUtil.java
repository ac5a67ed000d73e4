/*
 * 代替 AndBase 库的 com.ab.util.AbLogUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * 调试日志：prepareLog 记下开始时间，d 输出消息（可带耗时）。
 */
public class AbLogUtil {

	private static long sStartTime = SystemClock.elapsedRealtime();

	public static void prepareLog(Class<?> clazz) {
		sStartTime = SystemClock.elapsedRealtime();
	}

	public static void prepareLog(Context context) {
		prepareLog(context == null ? AbLogUtil.class : context.getClass());
	}

	public static void d(Class<?> clazz, String message, boolean printTime) {
		if (printTime) {
			long time = SystemClock.elapsedRealtime() - sStartTime;
			Log.d(clazz.getSimpleName(), message + " 用时:" + time + "ms");
		} else {
			Log.d(clazz.getSimpleName(), message);
		}
	}

	public static void d(Context context, String message, boolean printTime) {
		d(context == null ? AbLogUtil.class : context.getClass(), message, printTime);
	}
}
