/*
 * 代替 AndBase 库的 com.ab.http.AbHttpUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步 HTTP：请求在后台线程执行，回调在主线程。
 */
public class AbHttpUtil {

	private static AbHttpUtil sInstance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private int timeout = 10000;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AbHttpUtil();
		}
		return sInstance;
	}

	/**
	 * 连接与读取超时（毫秒）
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AbStringHttpResponseListener listener) {
		request(url, null, listener);
	}

	/**
	 * POST 表单参数
	 */
	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request(url, params == null ? "" : params.toFormString(), listener);
	}

	/**
	 * body 为 null 时 GET，否则 POST 表单
	 */
	private void request(final String url, final String body,
			final AbStringHttpResponseListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String content = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					content = in == null ? null : read(in);
					conn.disconnect();
				} catch (IOException e) {
					error = e;
				}
				final int statusCode = code;
				final String result = content;
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null && statusCode >= 200 && statusCode < 300) {
							listener.onSuccess(statusCode, result);
						} else {
							listener.onFailure(statusCode, result, failure);
						}
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
}
