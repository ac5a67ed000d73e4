/*
 * 代替高德定位 SDK 混淆后的内部类 com.amap.api.location.g（该 SDK 无处可下载），按 GpsLocator 的调用写成。
 */
package com.amap.api.location;

import android.location.GnssStatus;

/**
 * GNSS 状态回调：把事件（2 停止，4 卫星状态）与 GnssStatus 交给 GpsLocator.access$1200。
 */
class g extends GnssStatus.Callback {

	private final GpsLocator locator;

	g(GpsLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onStopped() {
		GpsLocator.access$1200(locator, 2, null);
	}

	@Override
	public void onSatelliteStatusChanged(GnssStatus status) {
		GpsLocator.access$1200(locator, 4, status);
	}
}
