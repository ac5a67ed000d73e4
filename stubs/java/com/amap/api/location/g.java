/*
 * 代替高德定位 SDK 混淆后的内部类 com.amap.api.location.g（该 SDK 无处可下载），按 GpsLocator 的调用写成。
 */
package com.amap.api.location;

import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * GPS 状态监听：把事件与当前 GpsStatus 交给 GpsLocator.access$1200。
 */
@SuppressWarnings("deprecation")
class g implements GpsStatus.Listener {

	private final GpsLocator locator;

	g(GpsLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		LocationManager manager = locator.locationManager;
		GpsStatus status = manager == null ? null : manager.getGpsStatus(null);
		GpsLocator.access$1200(locator, event, status);
	}
}
