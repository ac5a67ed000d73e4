/*
 * Checks HttpGetDataUtil's asynchronous get and post, which report through an
 * AbStringHttpResponseListener, and its three connectivity checks. Reply records each callback and
 * whether it ran on the main looper; get and the post test start a request and wait in waitUntil
 * until done is set. A success carries status 200 and the body, a 404 arrives at onFailure with a
 * null error, and an unreachable port arrives with status 0 and an IOException. Connectivity
 * answers follow the active NetworkInfo set on Robolectric's ConnectivityManager shadow.
 */
package com.example.http.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.example.busdock.AppTestBase;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * HttpGetDataUtil：经 AbHttpUtil 的异步 get/post，回答在主线程；网络状态判断
 */
public class HttpGetDataUtilTest extends AppTestBase {

	static final String URL = "http://www.shuttle.example";

	/** 记下回调：成功与否、状态码、内容、错误、是否在主线程 */
	static class Reply extends AbStringHttpResponseListener {
		/**
		 * done is written last in answer, so once a waiter sees it every other field is already
		 * set.
		 */
		boolean done, success, onMain;
		int statusCode;
		String content;
		Throwable error;

		@Override
		public void onSuccess(int statusCode, String content) {
			answer(true, statusCode, content, null);
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			answer(false, statusCode, content, error);
		}

		private void answer(boolean success, int statusCode, String content, Throwable error) {
			this.success = success;
			this.statusCode = statusCode;
			this.content = content;
			this.error = error;
			// Compares loopers to learn whether the callback was delivered on the main thread.
			onMain = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}
	}

	private Reply get(String url) {
		Reply reply = new Reply();
		HttpGetDataUtil.get(context(), url, reply);
		// Returns only after one of the two callbacks has fired.
		waitUntil(() -> reply.done);
		return reply;
	}

	@Test
	public void getAnswersOnTheMainThread() throws Exception {
		Reply reply = get("http://www.transit-api.example/account/info?acntid=1");
		assertTrue(reply.success);
		assertTrue(reply.onMain);
		assertEquals(200, reply.statusCode);
		assertEquals("王建国", new JSONObject(reply.content).getString("acntname"));
	}

	@Test
	public void postSendsItsParams() throws Exception {
		AbRequestParams params = new AbRequestParams();
		// Same credentials as the login in HttpClientUtilTest; here the answer arrives as text and
		// is parsed as JSON below.
		params.put("mobile", DRIVER);
		params.put("password", PASSWORD);
		Reply reply = new Reply();
		HttpGetDataUtil.post(context(), URL + "/account/login", params, reply);
		waitUntil(() -> reply.done);
		assertTrue(reply.success);
		assertTrue(reply.onMain);
		JSONObject r = new JSONObject(reply.content);
		assertEquals(0, r.getInt("status"));
		assertEquals(1, r.getInt("acntid"));
	}

	@Test
	public void notFoundAndNoServerComeToOnFailure() {
		Reply reply = get(URL + "/order/none");
		assertFalse(reply.success);
		assertTrue(reply.onMain);
		assertEquals(404, reply.statusCode);
		// A 404 is still an HTTP answer, so onFailure gets its status and no Throwable.
		assertNull(reply.error);
		reply = get("http://www.shuttle.example:81/order/listneworders");
		assertFalse(reply.success);
		assertTrue(reply.onMain);
		// With no connection there is no HTTP status, so 0 comes together with an IOException.
		assertEquals(0, reply.statusCode);
		assertTrue(reply.error instanceof IOException);
	}

	@Test
	public void connectivityFollowsTheActiveNetwork() {
		Context c = context();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With wifi active, isConnectivity and isWifiConnectivity hold and isGprsConnectivity does
		// not.
		assertTrue(HttpGetDataUtil.isConnectivity(c));
		assertTrue(HttpGetDataUtil.isWifiConnectivity(c));
		assertFalse(HttpGetDataUtil.isGprsConnectivity(c));
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(HttpGetDataUtil.isConnectivity(c));
		assertFalse(HttpGetDataUtil.isWifiConnectivity(c));
		// A TYPE_MOBILE network counts as GPRS and not as wifi.
		assertTrue(HttpGetDataUtil.isGprsConnectivity(c));
		// 没有网络
		cm.setActiveNetworkInfo(null);
		// A null active network makes all three checks false rather than throwing.
		assertFalse(HttpGetDataUtil.isConnectivity(c));
		assertFalse(HttpGetDataUtil.isWifiConnectivity(c));
		assertFalse(HttpGetDataUtil.isGprsConnectivity(c));
	}
}
