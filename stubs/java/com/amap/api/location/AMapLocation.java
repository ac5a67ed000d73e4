/*
 * 代替高德定位 SDK 的 com.amap.api.location.AMapLocation（该 SDK 无处可下载），按 GpsLocator 的调用写成。
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * 一次定位结果，可带错误。
 */
public class AMapLocation extends Location {

	private AMapLocException mAMapException;

	public AMapLocation(String provider) {
		super(provider);
	}

	public void setAMapException(AMapLocException exception) {
		mAMapException = exception;
	}
}
