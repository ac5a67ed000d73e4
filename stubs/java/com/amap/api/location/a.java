/*
 * 代替高德定位 SDK 混淆后的内部类 com.amap.api.location.a（该 SDK 无处可下载），按 GpsLocator 的调用写成。
 */
package com.amap.api.location;

import android.os.Handler;
import android.os.Looper;

/**
 * 定位状态：i 为最近一次三颗以上卫星参与定位的时刻（elapsedRealtime），b(false) 表示 GPS 已停止。
 */
public class a {

	/** 最近一次卫星足够的时刻 */
	long i;

	/** GPS 是否在定位 */
	boolean gpsOn;

	void b(boolean on) {
		gpsOn = on;
	}

	/**
	 * 接收定位结果的 Handler（消息 100，obj 为 AMapLocation）
	 */
	public static class a_2 extends Handler {

		public a_2(Looper looper) {
			super(looper);
		}
	}
}
