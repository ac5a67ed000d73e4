/*
 * Registers a new account with a mobile number, an SMS code and a password typed twice. Both
 * buttons go through btnClick: the code button calls sendSms, which posts the number and shows the
 * server's info text; the register button calls register, which checks the fields locally and then
 * posts the number and password, with the SMS code in the query string. Requests go through
 * HttpClientUtil.post using the base address set in onCreate, and a null response is shown as a
 * connection error. A status of 0 in the register reply closes the screen.
 */
package com.example.busdock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 注册界面：手机号、短信验证码、两次密码，同意协议后注册，成功后回到登录界面
 */
public class Register extends AbActivity {

	//手机号
	@AbIocView(id = R.id.edit_phone)
	private EditText edit_phone;

	//获取验证码按钮
	@AbIocView(id = R.id.btn_getCode, click = "btnClick")
	private Button btn_getCode;

	//短信验证码
	@AbIocView(id = R.id.edit_code2)
	private EditText edit_code2;

	//密码
	@AbIocView(id = R.id.edit_password)
	private EditText edit_password;

	//确认密码
	@AbIocView(id = R.id.edit_password2)
	private EditText edit_password2;

	//同意用户协议
	@AbIocView(id = R.id.radiobtn)
	private CheckBox radiobtn;

	//注册按钮
	@AbIocView(id = R.id.btn_register, click = "btnClick")
	private Button btn_register;

	/**
	 * Base server address; onCreate sets it before any click can use it.
	 */
	public String URL = null;//地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		URL = "https://www.coach-service.example";
		setAbContentView(R.layout.register2);
		//设置标题
		InitTitleBar.setTitleBar(this, "注册", 20, R.drawable.back_n_2, -1);
		//请求在点击的线程里执行，与其他界面一样
		HttpClientUtil.loadDefault();
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getCode:// 获取验证码
			sendSms();
			break;
		case R.id.btn_register:// 注册
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送注册用的短信验证码
	 */
	private void sendSms() {
		String mobile = edit_phone.getText().toString().trim();
		JSONObject json_phonenum = new JSONObject();
		try {
			// If put failed the error is only logged and the request still goes out without the
			// field.
			json_phonenum.put("mobile", mobile);
		} catch (JSONException e) {
			Log2.e(Register.class, e.getMessage());
		}
		JSONObject response = HttpClientUtil.post(URL
				+ "/security/sendsms?purpose=register&imgcode=IMG_CODE_PLACEHOLDER",
				json_phonenum, this);
		if (response == null) {
			AbToastUtil.showToast(this, "服务器连接错误");
			return;
		}
		try {
			// 成功与否都显示服务器返回的信息（已注册的手机号由服务器拒绝）
			AbToastUtil.showToast(this, response.getString("info"));
		} catch (JSONException e) {
			Log2.e(Register.class, e.getMessage());
		}
	}

	/**
	 * 注册：先在本地检查，再把手机号和密码发给服务器，验证码放在地址里
	 */
	private void register() {
		// 与登录一样去掉首尾空格，注册的密码才能原样登录
		String mobile = edit_phone.getText().toString().trim();
		String code = edit_code2.getText().toString().trim();
		String pwd1 = edit_password.getText().toString().trim();
		String pwd2 = edit_password2.getText().toString().trim();

		// 依次检查：空、少于6位、两次不一致，最后是否同意协议；只提示第一个问题
		if (mobile.equals("")) {
			AbToastUtil.showToast(this, "手机号不能为空!");
		} else if (code.equals("")) {
			AbToastUtil.showToast(this, "验证码不能为空!");
		} else if (pwd1.equals("") || pwd2.equals("")) {
			AbToastUtil.showToast(this, "密码不能为空!");
		} else if (pwd1.length() < 6 || pwd2.length() < 6) {
			AbToastUtil.showToast(this, "密码必须6位以上.");
		} else if (!pwd1.equals(pwd2)) {
			AbToastUtil.showToast(this, "两次输入密码不一致！");
		} else if (!radiobtn.isChecked()) {
			AbToastUtil.showToast(this, "请先阅读并同意用户协议");
		} else {
			// The JSON body holds only mobile and password; the SMS code travels in the query
			// string.
			JSONObject json_send = new JSONObject();
			try {
				json_send.put("mobile", mobile);
				json_send.put("password", pwd1);
			} catch (JSONException e) {
				Log2.e(Register.class, e.getMessage());
			}
			JSONObject obj = HttpClientUtil.post(URL
					+ "/account/register?smscode=" + code, json_send, this);
			if (obj == null) {
				AbToastUtil.showToast(this, "服务器连接错误");
				return;
			}
			try {
				// status is read before the message, so a reply without status skips the server
				// text and falls to the generic failure toast.
				int status = obj.getInt("status");
				AbToastUtil.showToast(this, obj.getString("info"));
				// 只有 0 表示注册成功，回到登录界面
				if (status == 0) {
					finish();
				}
			} catch (JSONException e) {
				AbToastUtil.showToast(this, "注册失败");
				Log2.e(Register.class, e.getMessage());
			}
		}
	}
}
