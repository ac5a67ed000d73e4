/*
 * 代替 AndBase 库的 com.ab.util.AbWifiUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。
 */
@SuppressWarnings("deprecation")
public class AbWifiUtil {

	/**
	 * 当前有连接着的网络
	 */
	public static boolean isConnectivity(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络为已连接的 Wi-Fi
	 */
	public static boolean isWifiConnectivity(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
