/*
 * 代替高德定位 SDK 混淆后的内部类 com.amap.api.location.f（该 SDK 无处可下载），按 GpsLocator 的调用写成。
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

/**
 * GPS 定位监听（GpsLocator 按调用者的 minTime、minDistance 的请求）：每次定位以 AMapLocation 作为消息 100 交给 GpsLocator 的 handler。
 */
@SuppressWarnings("deprecation")
class f implements LocationListener {

	private final GpsLocator locator;

	f(GpsLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null || locator.handler == null) {
			return;
		}
		AMapLocation aMapLocation = new AMapLocation(location.getProvider());
		aMapLocation.set(location);
		Message message = Message.obtain();
		message.what = 100;
		message.obj = aMapLocation;
		locator.handler.sendMessage(message);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
