/*
 * 代替高德定位 SDK 混淆后的内部类 com.amap.api.location.f（该 SDK 无处可下载），按 GpsLocator 的调用写成。
 */
package com.amap.api.location;

/**
 * GPS 定位监听（GpsLocator 按调用者的 minTime、minDistance 的请求）：与 e 相同，每次定位以 AMapLocation 作为消息 100 交给 GpsLocator 的 handler。
 */
class f extends e {

	f(GpsLocator locator) {
		super(locator);
	}
}
