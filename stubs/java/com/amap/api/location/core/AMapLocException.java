/*
 * 代替高德定位 SDK 的 com.amap.api.location.core.AMapLocException（该 SDK 无处可下载），按 GpsLocator 的调用写成。
 */
package com.amap.api.location.core;

/**
 * 定位错误。
 */
public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMapLocException(String message) {
		super(message);
	}
}
