/*
 * Runs blocking HTTP requests through one shared Apache HttpClient and turns the replies into JSON
 * objects, JSON arrays, a Bitmap or a raw stream. Every request method first calls init, which
 * builds the client once through getNewHttpClient and reuses it afterwards. postLogin saves the
 * session cookies in the "myShare" preferences under "cookie". getAuto and uploadFile read that
 * value back and send it as a Cookie header, so login must come first for those calls to carry a
 * session. The JSON and Bitmap methods treat only status 200 as success, and they log any other
 * status or exception and return null.
 */
package com.example.http.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;

import com.ab.http.entity.HttpMultipartMode;
import com.ab.http.entity.MultipartEntity;
import com.ab.http.entity.mine.content.FileBody;
import com.example.busdock.util.Log2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class HttpClientUtil {

	/**
	 * This is the shared client, created lazily by init. The same instance and its connection pool
	 * serve every request made in this class.
	 */
	private static HttpClient client;
	/**
	 * This holds the stream from the latest downLoad call. It is static, so each call replaces it.
	 */
	static InputStream is = null;

	/**
	 * The preferences handle and its editor are static and are reassigned by postLogin and
	 * getAuto. uploadFile reuses whatever preferences instance is already stored here.
	 */
	static SharedPreferences.Editor editor;
	static SharedPreferences preferences;

	public static String status = null;
	public static int codes;

	public static String tag = HttpClientUtil.class.getClass().getName();
	static Class clazz = HttpClientUtil.class;

	/**
	 * The request methods use the static field directly afterwards, so each of them must call this
	 * before touching client.
	 */
	public static HttpClient init() {
		if (client == null) {
			client = getNewHttpClient();
		}
		return client;
	}

	/**
	 * This replaces the calling thread's StrictMode policy with one that permits everything, which
	 * lets the blocking network calls below run on that thread without StrictMode's
	 * network-on-main-thread error.
	 */
	@SuppressLint("NewApi")
	public static void loadDefault() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * This returns the body stream of a GET. The caller owns the stream and must read and close
	 * it, which also frees the pooled connection for reuse. An IOException gives null.
	 */
	public static InputStream downLoad(String url) throws IOException {

		init();
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse resp = client.execute(httpget);
			HttpEntity entity = resp.getEntity();
			is = entity.getContent();
		} catch (IOException e) {
			Log2.e(clazz, e.getMessage());
			is = null; // 下载失败：返回 null，不交回上一次的流
		}
		return is != null ? is : null;
	}

	/**
	 * @param url
	 *            不带cookie的POST请求
	 * @param json
	 */
	public static JSONObject post(String url, JSONObject json, Context context) {

		init();
		HttpResponse res = null;
		try {

			HttpPost http = new HttpPost(url);
			// The JSON is sent as a UTF-8 body typed application/json. A null json throws here and
			// is caught below, so the method returns null.
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			entity.setContentType("application/json");
			http.setEntity(entity);
			Log2.e(clazz, "NO response");

			res = client.execute(http);
			Log2.e(clazz, res.getAllHeaders().toString());
			int code = res.getStatusLine().getStatusCode();
			// Only a 200 reply is parsed. If a 200 body is not a JSON object, a JSONException is
			// thrown and caught, so the method returns null.
			if (code == 200) {

				String rev = EntityUtils.toString(res.getEntity());

				return new JSONObject(rev);

			}

			Log2.e(clazz, code + "");
			EntityUtils.consume(res.getEntity()); // 读完回答，释放连接

		} catch (Exception e) {
			Log2.e(clazz, e.getMessage());
		}
		return null;
	}

	public static JSONObject postLogin(String url, JSONObject json,
			Context context) {

		init();

		try {

			// This loads the private "myShare" preferences into the shared static fields, and
			// getAuto and uploadFile later read the cookie from this same file.
			preferences = context.getSharedPreferences("myShare",
					context.MODE_PRIVATE);
			editor = preferences.edit();
			HttpPost http = new HttpPost(url);
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			entity.setContentType("application/json");
			http.setEntity(entity);
			Log2.e(clazz, "before response");
			HttpResponse response = client.execute(http);

			int code = response.getStatusLine().getStatusCode();

			if (code == 200) {

				String rev = EntityUtils.toString(response.getEntity());

				JSONObject js = new JSONObject(rev);

				// 保存登录后的cookie，供后续请求使用
				AbstractHttpClient httpClient = (AbstractHttpClient) client;
				// The cookies come from the client's own store, which the login reply has just
				// filled. The cast holds because getNewHttpClient always returns a
				// DefaultHttpClient. The loop joins the cookies as trimmed name=value pairs
				// separated by "; ", so cookies a=1 and b=2 become "a=1; b=2", the usual Cookie
				// header form.
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < cookies.size(); i++) {
					if (i > 0) {
						sb.append("; ");
					}
					sb.append(cookies.get(i).getName().toString().trim() + "="
							+ cookies.get(i).getValue().toString().trim());
				}

				editor.putString("cookie", sb.toString());
				// commit writes synchronously before the JSON is returned, so a getAuto that
				// follows already sees the new cookie.
				editor.commit();

				return js;

			}

			Log2.e(clazz, code + "");
			EntityUtils.consume(response.getEntity()); // 读完回答，释放连接
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 
	 * @param url
	 *            get请求方式，非登陆
	 * @return
	 */
	public static JSONObject get(String url) {

		init();
		HttpResponse res = null;
		try {
			HttpGet http = new HttpGet(url);
			res = client.execute(http);
			int code = res.getStatusLine().getStatusCode();

			if (code == 200) {

				String rev = EntityUtils.toString(res.getEntity());
				JSONObject js = new JSONObject(rev);
				return js;
			} else {
				Log2.e(clazz, "get_code=" + res.getStatusLine().getStatusCode());
				EntityUtils.consume(res.getEntity()); // 读完回答，释放连接
			}
		} catch (Exception e) {
			Log2.e(clazz, e.getMessage());
		}
		return null;
	}

	/**
	 * 
	 * @param url
	 * @return 获得一个array
	 */
	public static JSONArray get1(String url) {

		init();
		HttpResponse res = null;
		try {
			HttpGet http = new HttpGet(url);
			res = client.execute(http);

			// The flow matches get, but the 200 body must be a top-level JSON array. An object
			// body throws and gives null.
			if (res.getStatusLine().getStatusCode() == 200) {
				String rev = EntityUtils.toString(res.getEntity());
				JSONArray array = new JSONArray(rev);
				return array;
			} else {
				Log2.e(clazz, res.getStatusLine().getStatusCode() + "");
				EntityUtils.consume(res.getEntity()); // 读完回答，释放连接
			}
		} catch (Exception e) {
			Log2.e(clazz, e.getMessage());
		}
		return null;
	}

	public static JSONObject getAuto(String url, Context context) {

		init();
		HttpResponse res = null;
		try {
			preferences = context.getSharedPreferences("myShare",
					context.MODE_PRIVATE);
			editor = preferences.edit();
			HttpGet http = new HttpGet(url);
			// This sends the cookie string saved by postLogin as a Cookie header, so the GET goes
			// out with the login session.
			http.addHeader("Cookie", preferences.getString("cookie", null));
			res = client.execute(http);

			if (res.getStatusLine().getStatusCode() == 200) {
				String rev = EntityUtils.toString(res.getEntity());

				JSONObject js = new JSONObject(rev);

				return js;

			} else {
				Log2.e(clazz, res.getStatusLine().getStatusCode() + "");
				EntityUtils.consume(res.getEntity()); // 读完回答，释放连接
			}

		} catch (Exception e) {
			Log2.e(clazz, e.getMessage());
		}
		return null;
	}

	/**
	 * 
	 * @param url
	 * @return 手机端验证码，不需要登陆
	 */
	public static Bitmap getCode(String url) {

		init();
		HttpResponse res = null;
		try {
			HttpGet get = new HttpGet(url);
			res = client.execute(get);

			if (res.getStatusLine().getStatusCode() == 200) {
				// The whole body is read into memory and decoded as an image. An empty body
				// returns null, and BitmapFactory itself returns null for bytes it cannot decode.
				byte[] rev = EntityUtils.toByteArray(res.getEntity());
				if (rev.length != 0) {
					return BitmapFactory
							.decodeByteArray(rev, 0, rev.length);
				}

			} else {
				Log2.e(clazz, res.getStatusLine().getStatusCode() + "");
				EntityUtils.consume(res.getEntity()); // 读完回答，释放连接
			}
		} catch (Exception e) {
			Log2.e(clazz, e.getMessage());
		}
		return null;
	}

	public static JSONObject uploadFile(String url, String filePath,
			Context context) {
		init();
		HttpResponse res = null;
		try {
			HttpPost post = new HttpPost(url);
			// A random UUID serves as the multipart boundary. The same value goes into both the
			// entity and the Content-Type header below, so the server can split the parts.
			String BOUNDARY = UUID.randomUUID().toString();
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
					Charset.forName("UTF-8"));
			File file = new File(filePath);
			FileBody body = new FileBody(file);
			// The file is sent as a single part named "file".
			reqEntity.addPart("file", body);

			// postLogin or getAuto may already have set preferences, so it is loaded from the
			// context only while it is still null.
			if (preferences == null) {
				preferences = context.getSharedPreferences("myShare",
						context.MODE_PRIVATE);
			}
			post.addHeader("Cookie", preferences.getString("cookie", null));
			post.addHeader("Content-Type", "multipart/form-data; boundary="
					+ BOUNDARY);
			post.setEntity(reqEntity);

			res = client.execute(post);

			if (res.getStatusLine().getStatusCode() == 200) {
				String rev = EntityUtils.toString(res.getEntity());

				JSONObject js = new JSONObject(rev);
				return js;
			} else {
				Log2.e(clazz, "code=" + res.getStatusLine().getStatusCode());
				EntityUtils.consume(res.getEntity()); // 读完回答，释放连接
			}

		} catch (Exception e) {
			Log2.e(clazz, e.getMessage());
		}
		return null;
	}

	/**
	 * This builds an HTTP/1.1 client with a UTF-8 content charset, plain sockets on port 80 for
	 * http and SSL sockets on port 443 for https. A ThreadSafeClientConnManager pools the
	 * connections, so the one shared client can serve requests from several threads. The local
	 * variable hides the static field, and init stores the result.
	 */
	public static HttpClient getNewHttpClient() {
		HttpClient

		client;

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			// Browser-compatible hostname checking lets a wildcard certificate such as *.a.com
			// also match deeper names such as x.y.a.com.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);
			if (client == null) {
				Log2.e(clazz, "return http");
				client = new DefaultHttpClient();
			}
		} catch (Exception e) {
			Log2.e(clazz, "error=" + e.getMessage());
			// If any setup step throws, a DefaultHttpClient with library defaults is used instead.
			client = new DefaultHttpClient();
		}
		return client;
	}
}
