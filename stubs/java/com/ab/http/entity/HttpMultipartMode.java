/*
 * 代替 AndBase 库的 com.ab.http.entity.HttpMultipartMode（该库无处可下载），按本应用的调用写成。
 */
package com.ab.http.entity;

/**
 * multipart 模式。
 */
public enum HttpMultipartMode {
	BROWSER_COMPATIBLE
}
