/*
 * Shows the page named by the intent extra "url" in a WebView with JavaScript on, keeping clicked
 * links inside the view, or shows a short failure message in the view and as a toast when the
 * extra is missing or "empty".
 */
package com.example.busdock;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;

/**
 * 首页广告的网页
 */
public class WebActivity extends AbActivity {
	@AbIocView(id = R.id.show)
	WebView show;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.webview);
		InitTitleBar.setTitleBar(WebActivity.this, "详情", 20, R.drawable.back_n_2, -1);
		show.getSettings().setJavaScriptEnabled(true);
		// 在本界面打开网页中的链接
		show.setWebViewClient(new WebViewClient());
		// 广告没有网址时传来null或"empty"
		String url = getIntent().getStringExtra("url");
		if (url == null || url.equals("empty")) {
			show.loadData("网址获取失败", "text/html; charset=UTF-8", null);
			AbToastUtil.showToast(WebActivity.this, "网址获取失败");
		} else {
			show.loadUrl(url);
		}
	}
}
