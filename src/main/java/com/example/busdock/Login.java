/*
 * Logs a user in by posting mobile and password as JSON. On status 0 it saves the credentials,
 * account id and flags to the "myShare" preferences and opens the busDock screen. Saved
 * credentials trigger an automatic login attempt from onCreate. The info and status fields are
 * written by login and read afterwards by the login button's thread to show the server's message.
 */
package com.example.busdock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.application.MyApplication;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class Login extends AbActivity {
	
	//手机号
	@AbIocView(id = R.id.edit_phone)
	EditText edit_phone;
	
	//密码
	@AbIocView(id = R.id.edit_password)
	private EditText edit_password;
	
	//忘记密码
	@AbIocView(id = R.id.forget)
	private TextView forget;
	
	//登录按钮
	@AbIocView(id = R.id.btn_login)
	private TextView btn_login;
	
	//注册按钮
	@AbIocView(id = R.id.register)
	private TextView register;

	/**
	 * Base address for the login request path.
	 */
	public String URL = null;//地址
	/**
	 * Server message and status from the last login reply; status starts at -1 and keeps its old
	 * value when no reply arrives.
	 */
	String info = "";
	int status = -1;
	public JSONObject obj = null;
	MyApplication mApplication;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HttpUtil util = new HttpUtil();
		URL = "https://www.shuttle.example";
		setAbContentView(R.layout.login);
		//设置标题
		InitTitleBar.setTitleBar(this, "登录", 20, -1, -1);
		//初始化连接httpclient相关变量
		HttpClientUtil.loadDefault();
		// Preferences and editor must be ready before init, which reads the saved credentials, and
		// before login, which writes them.
		preferences = getSharedPreferences("myShare",MODE_PRIVATE);
		editor = preferences.edit();
		
		// Runs the automatic login on the calling thread while onCreate is still running.
		init() ;
		
		//点击注册事件
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this,Register.class);
				startActivity(intent);
			}
		});
		//点击忘记密码
		forget.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, ForgotPsw.class);
				startActivity(intent);
			}
		});
		//点击登陆
		btn_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The network login runs on a separate thread; afterwards the server's info is
				// toasted only when status is not 0, since status 0 has already moved to the main
				// screen.
				new Thread(){
					public void run() {
						login(edit_phone.getText().toString().trim(),
								edit_password.getText().toString().trim(), 0);
						if( status!=0)
							AbToastUtil.showToast(Login.this, info);
					}
				}.start();
			}
		});
}
	
	public void init(){
		
		String mobile = preferences.getString("mobile",null);
		String password = preferences.getString("password",null);
		// Auto-login happens only when both a mobile and a password were saved; the fields are
		// filled in after the attempt.
		if(mobile!=null && password!=null){
			login(mobile.trim(), password.trim(), 0);
			edit_phone.setText(mobile);
			edit_password.setText(password);
		}


		
	}
	
	public void setOnListener(){
		
	}

	
	/**
	 * 登录功能
	 * @param mobile：用户名
	 * @param password：用户密码
	 * @param kind：未使用
	 */
	public void login(final String mobile, final String password, int kind) {
		info = "";// 没有回答时不留上一次登录的提示
		if (!HttpGetDataUtil.isConnectivity(this))
			// 检测判断是否有网络连接
			AbToastUtil.showToast(this, "网络没连接");
		else {
			// 获得json对象obj并赋给上传的服务器，服务器依据用户名，密码返回具体信息
			JSONObject obj = new JSONObject();
			try {
				
				obj.put("mobile", mobile);
				obj.put("password", password);
				Log2.e(this, "before HttpClientUtil.postLoginmobile="+mobile);
				// The credentials go as a JSON body, and the query string carries a fixed imgcode
				// parameter.
				JSONObject obj_result = HttpClientUtil.postLogin(URL
						+ "/account/login?imgcode=" + "njdy321", obj, this);
				if (obj_result != null) {
					info = obj_result.getString("info");
					status = obj_result.getInt("status");
					Log2.e(this, "obj_result="+obj_result.toString());
					// Status 0 is the success path: the returned account id is stored with the
					// credentials.
					if (status == 0) {
						int accountID = obj_result.getInt("acntid");

							// 保存账号、密码和登录flag
							editor.putString("mobile", mobile);
							editor.putString("password", password);
							editor.putInt("acntid", accountID);
							editor.putBoolean("loginFlag", true);
							editor.putInt("flag", 1);
							// commit writes the preferences synchronously, so they are saved
							// before the main screen opens and this screen finishes.
							editor.commit();
							// 跳转到主页
							Intent intent = new Intent(Login.this,
									busDock.class);
							startActivity(intent);
							finish();
						
					} else if (status == 1) {
						editor.putInt("flag", 0);
					}
				}

			} catch (JSONException e) {
			}
		}
	}
}
