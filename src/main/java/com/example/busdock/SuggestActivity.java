/*
 * Sends free-text feedback to the server and closes the screen when the reply reports success. The
 * submit button reaches sendSuggest through btnClick, which rejects blank text, posts the trimmed
 * content as JSON to the suggest path under the base address set in onCreate, and shows the
 * server's info message.
 */
package com.example.busdock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.example.http.util.HttpClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class SuggestActivity extends AbActivity {

	//意见内容
	@AbIocView(id = R.id.et_suggest)
	private EditText et_suggest;

	//提交按钮
	@AbIocView(id = R.id.btn_suggest, click = "btnClick")
	private Button btn_suggest;

	public String URL = null;//地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		URL = "http://www.fleet.example";
		setAbContentView(R.layout.suggest);
		//设置标题
		InitTitleBar.setTitleBar(this, "意见反馈", 20, R.drawable.back_n_2, -1);
		HttpClientUtil.loadDefault();
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_suggest:
			sendSuggest();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交意见，服务器按登录的账号保存
	 */
	private void sendSuggest() {
		String content = et_suggest.getText().toString().trim();
		// Trimmed first, so text of only spaces counts as empty and nothing is sent.
		if (content.equals("")) {
			AbToastUtil.showToast(this, "请输入您的意见");
			return;
		}
		JSONObject json_send = new JSONObject();
		try {
			json_send.put("content", content);
		} catch (JSONException e) {
			Log2.e(SuggestActivity.class, e.getMessage());
		}
		JSONObject obj = HttpClientUtil.post(URL + "/account/suggest", json_send, this);
		if (obj == null) {
			AbToastUtil.showToast(this, "服务器连接错误");
			return;
		}
		try {
			// status is read first; a reply without it shows the generic failure toast instead of
			// the server message.
			int status = obj.getInt("status");
			AbToastUtil.showToast(this, obj.getString("info"));
			// 只有 0 表示提交成功，关闭界面
			if (status == 0) {
				finish();
			}
		} catch (JSONException e) {
			AbToastUtil.showToast(this, "提交失败");
			Log2.e(SuggestActivity.class, e.getMessage());
		}
	}
}
