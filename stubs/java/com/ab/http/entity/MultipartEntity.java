/*
 * 代替 AndBase 库的 com.ab.http.entity.MultipartEntity（该库无处可下载），交给 httpmime 4.5 实现。
 */
package com.ab.http.entity;

import java.nio.charset.Charset;

/**
 * multipart/form-data 请求体，使用给定的 boundary。
 */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		super(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE,
				boundary, charset);
	}
}
