package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/**
 * 网页 MyWebView（由 Intent 的 data 启动）：补上 http://，返回键先在网页历史里后退
 */
public class MyWebViewTest extends AppTestBase {

	@Test
	public void loadsTheAddressAndBackGoesBackInHistory() {
		MyWebView web = (MyWebView) start(new Intent(context(), MyWebView.class).setData(Uri.parse("www.shuttle.example/news")));
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(view);
		assertEquals("http://www.shuttle.example/news", shadow.getLastLoadedUrl());
		// 网页载入后进入历史；再点网页里的链接
		shadow.pushEntryToHistory("http://www.shuttle.example/news");
		view.loadUrl("http://www.shuttle.example/news/2");
		shadow.pushEntryToHistory("http://www.shuttle.example/news/2");
		back(web);
		// So far exactly one goBack has been made.
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals("http://www.shuttle.example/news", view.getUrl());
		assertFalse(web.isFinishing());
		// 历史的开头：返回键关闭界面
		back(web);
		// Still one goBack: the second press finished the screen without going back.
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(web.isFinishing());
	}

	private static void back(MyWebView web) {
		// A back press is sent as a key-down followed by a key-up, as a real press would be.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
