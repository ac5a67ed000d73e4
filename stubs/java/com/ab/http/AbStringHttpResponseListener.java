/*
 * 代替 AndBase 库的 com.ab.http.AbStringHttpResponseListener（该库无处可下载），按本应用的调用写成。
 */
package com.ab.http;

/**
 * 文本响应的回调，均在主线程。
 */
public abstract class AbStringHttpResponseListener {

	/**
	 * HTTP 2xx
	 */
	public abstract void onSuccess(int statusCode, String content);

	/**
	 * 其他状态码，或请求失败（statusCode 为 0，error 为异常）
	 */
	public abstract void onFailure(int statusCode, String content, Throwable error);
}
