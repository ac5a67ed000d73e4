/*
 * Opens the address given as the launching intent's data in a WebView with JavaScript enabled.
 * Downloads are handed to whatever activity handles ACTION_VIEW for their URL. The back key walks
 * the page history before closing the activity.
 */
package com.example.busdock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends Activity {
	WebView show;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		show=(WebView)findViewById(R.id.webview);
		show.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, followed links would open outside this view instead of loading
        // here.
        show.setWebViewClient(new WebViewClient());
        show.setDownloadListener(new DownloadListener(){

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
         	
         });
		Intent intent=this.getIntent();
		if(intent.getData()!=null){
			String url=intent.getData().toString();
			url=getUrl(url);
			show.loadUrl(url);
		}else{
			show.loadData("网址获取失败", "text/html", "UTF-8");
		}
	}
	public String getUrl(String url){
		if(url.startsWith("http://")||url.startsWith("https://")){
			return url;
		}else{
			url="http://"+url;
			return url;
		}
	}
 
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // With no history left, the key falls through to the default handling, which finishes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && show.canGoBack()) {  
        	show.goBack(); // goBack()表示返回WebView的上一页面  
            return true;  
        }  else{
        	return super.onKeyDown(keyCode, event);  
        }
    }  
}
