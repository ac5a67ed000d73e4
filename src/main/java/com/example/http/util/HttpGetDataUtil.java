/*
 * Gives static access to one shared AbHttpUtil client for asynchronous GET and POST requests, plus
 * checks of the device's connection type. get and post both call init first, which creates the
 * client from the first Context passed in and sets its timeout to 5000. Later calls reuse that
 * client, so their Context is not used to create it. Replies reach the caller only through the
 * given AbStringHttpResponseListener.
 */
package com.example.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbWifiUtil;

/**
 * <p>
 * Title: HttpGetDataUtil.java
 * </p>
 */
public class HttpGetDataUtil {



	private AbHttpUtil mAbHttpUtil =null;
	private static AbHttpUtil client;

	private static void init(Context context){

		if(client==null){
			client=AbHttpUtil.getInstance(context);
			client.setTimeout(5000);
		}
	}

	public static void get(Context context,String url, AbStringHttpResponseListener responseListener) {
		init(context);
		client.get(url,responseListener);
	}

	public static void post(Context context,String url, AbRequestParams para,AbStringHttpResponseListener responseListener) {
		init(context);
		client.post(url, para, responseListener);
	}

	/**
	 * 判断当前网络是否连接
	 * @return
	 */
	public static boolean isConnectivity(Context context){
		return AbWifiUtil.isConnectivity(context);
	}

	/**
	 * 是否是wifi连接
	 * @return
	 */
	public static boolean isWifiConnectivity(Context context){
		return AbWifiUtil.isWifiConnectivity(context);
	}

	/**
	 * 是否是GPRS连接
	 * @return
	 */
	public static boolean isGprsConnectivity(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// The result is true only when an active network exists and its type is TYPE_MOBILE. With
		// no active network, getActiveNetworkInfo returns null and the result is false.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		} else {
			return false;
		}
	}
}
