/*
 * Exercises HttpClientUtil's blocking calls against BackendServer. A driver login through
 * postLogin stores the session cookie, and the later get, getAuto, post and uploadFile calls rely
 * on it. Results are compared with BackendServer's own records, so the asserts follow its data.
 * Errors are expected as null returns: a missing endpoint, an answer of the wrong JSON shape and a
 * host that cannot be reached, after which ordinary calls must still work.
 */
package com.example.http.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.busdock.AppTestBase;
import com.example.server.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * HttpClientUtil 对后端替身的调用
 */
public class HttpClientUtilTest extends AppTestBase {

	static final String URL = "http://www.shuttle.example";

	/** 司机登录，返回服务器的回答 */
	private JSONObject login() throws Exception {
		// Logs in with the shared DRIVER credentials; each test that needs a session calls this
		// first.
		return HttpClientUtil.postLogin(URL + "/account/login?imgcode=njdy321",
				new JSONObject().put("mobile", DRIVER).put("password", PASSWORD), context());
	}

	@Test
	public void getAfterPostLoginAnswersInTheSession() throws Exception {
		JSONObject r = login();
		assertEquals(0, r.getInt("status"));
		assertEquals(1, r.getInt("acntid"));
		// postLogin must save the session cookie in SharedPreferences myShare under the key
		// cookie; only the cookie name prefix is checked, not its value.
		assertTrue(context().getSharedPreferences("myShare", 0).getString("cookie", "").startsWith("BUSDOCKSID="));
		// 会话 cookie 也到别的主机名
		JSONObject cars = HttpClientUtil.get("http://www.transit-api.example/car/list?currentpage=1&pagesize=50");
		assertEquals(0, cars.getInt("status"));
		JSONArray lst = cars.getJSONArray("lst");
		// The list length must equal BackendServer.cars(1), 1 being the acntid returned at login.
		assertEquals(BackendServer.cars(1).size(), lst.length());
		assertEquals("苏A12345", lst.getJSONObject(0).getString("carnumber"));
	}

	@Test
	public void getAutoSendsTheSavedCookie() throws Exception {
		login();
		// 如同应用重启：客户端的 cookie 存储已空，prefs 里还有保存的 cookie
		((AbstractHttpClient) HttpClientUtil.init()).getCookieStore().clear();
		String orders = URL + "/order/order/query?type=0&orderby=0&currentpage=1&pagesize=10";
		// Plain get now fails with a login-required info, which proves the store is empty; getAuto
		// then succeeds, so it must send the cookie saved in preferences.
		assertEquals("请先登录", HttpClientUtil.get(orders).getString("info"));
		JSONObject r = HttpClientUtil.getAuto(orders, context());
		assertEquals(0, r.getInt("status"));
		// cnt must equal the number of orders in BackendServer.orders(1).
		assertEquals(BackendServer.orders(1).size(), r.getInt("cnt"));
	}

	@Test
	public void postSendsItsJsonInTheSession() throws Exception {
		login();
		JSONObject r = HttpClientUtil.post("https://www.transit-api.example/account/suggest",
				new JSONObject().put("content", "希望增加夜间班次"), context());
		assertEquals(0, r.getInt("status"));
		// suggestions() records what the server received, so one entry with acntid 1 shows the
		// post carried the session.
		assertEquals(1, BackendServer.suggestions().size());
		assertEquals(1, BackendServer.suggestions().get(0).acntid);
		assertEquals("希望增加夜间班次", BackendServer.suggestions().get(0).content);
	}

	@Test
	public void uploadedImageComesBackByGetCodeAndDownLoad() throws Exception {
		login();
		// The seed JPEG bytes are written to a cache file because uploadFile takes a file path.
		byte[] jpeg = BackendServer.upload("/upload/seed-front.jpg");
		File file = new File(context().getCacheDir(), "1700000000000.jpg");
		Files.write(file.toPath(), jpeg);
		JSONObject r = HttpClientUtil.uploadFile("https://www.carservice.example/file/uploadimg", file.getPath(), context());
		assertEquals(0, r.getInt("status"));
		// info holds the server path of the stored file, reused below under URL by getCode and
		// downLoad.
		String path = r.getString("info");
		assertArrayEquals(jpeg, BackendServer.upload(path));
		Bitmap bitmap = HttpClientUtil.getCode(URL + path);
		// getCode decodes the answer as a Bitmap; the asserts expect the seed image to be 64 by
		// 40.
		assertEquals(64, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
		InputStream in = HttpClientUtil.downLoad(URL + path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to the end so the whole body is compared with the uploaded bytes.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		in.close();
		assertArrayEquals(jpeg, out.toByteArray());
		// 连不上服务器：不再交回上一次的流
		assertNull(HttpClientUtil.downLoad("http://www.shuttle.example:81" + path));
	}

	@Test
	public void notFoundNoArrayAndNoServerGiveNull() throws Throwable {
		// 在另一个线程里调用：没读完的回答若占住连接，之后的调用会一直等下去
		FutureTask<Void> calls = new FutureTask<Void>(() -> {
			// 没有这个接口：404
			String none = URL + "/order/none";
			assertNull(HttpClientUtil.get(none));
			assertNull(HttpClientUtil.getAuto(none, context()));
			assertNull(HttpClientUtil.post(none, new JSONObject(), context()));
			// getCode also answers null for a missing image, not an empty bitmap.
			assertNull(HttpClientUtil.getCode(URL + "/upload/none.jpg"));
			// 回答是对象，不是数组
			assertNull(HttpClientUtil.get1(URL + "/order/listneworders"));
			// 连不上服务器
			assertNull(HttpClientUtil.get("http://www.shuttle.example:81/order/listneworders"));
			// 之后的调用照常
			assertEquals(0, HttpClientUtil.get(URL + "/order/listneworders").getInt("status"));
			return null;
		});
		// Waiting at most 20 seconds turns a hung call into a TimeoutException failure instead of
		// a test run that never ends.
		new Thread(calls).start();
		try {
			calls.get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Unwraps the worker's exception so a failed assert inside it is reported as the
			// AssertionError itself.
			throw e.getCause();
		}
	}
}
