/*
 * Lets the user request an SMS code for a password change and then passes the entered code and
 * phone number to the host activity. The code button posts the phone number to the SMS endpoint. A
 * reply status of 0 enables the next button, and the server's info text is always shown. The next
 * button requires a non-empty code, then hands the code and phone number to the activity through
 * MyForgetPwdInterface.
 */
package com.example.busdock.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.util.AbToastUtil;
import com.example.busdock.R;
import com.example.busdock.myinterface.MyForgetPwdInterface;
import com.example.busdock.util.Log2;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ForgetPwdFragment extends Fragment implements View.OnClickListener {
	private EditText phonenum;
	private EditText forget_code;
	private Button btn_next,btn_code;
	public String URL = null;
	/**
	 * Assigned at click time by casting the host activity, so the activity must implement
	 * MyForgetPwdInterface or the cast throws ClassCastException.
	 */
	MyForgetPwdInterface myForgetPwdInterface;
	
	public void setMyInterFace(Context context){
		this.myForgetPwdInterface = (MyForgetPwdInterface) context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.forget, container, false);
		HttpUtil httpUtil = new HttpUtil();
		URL = "http://www.orders-service.example";
		btn_next = (Button) v.findViewById(R.id.btn_next);
		btn_code = (Button) v.findViewById(R.id.btn_code);
		btn_next.setOnClickListener(this);
		btn_code.setOnClickListener(this);//发送短信验证码
		phonenum = (EditText)v.findViewById(R.id.et_phone);
		forget_code = (EditText)v.findViewById(R.id.et_code);
		return v;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:// 获取验证码
			
		
			JSONObject json_phonenum=new JSONObject();
			JSONObject json_code =new JSONObject();
			try{
				// Request body is {"mobile": entered text}. The number is sent without any local
				// format check.
				json_phonenum.put("mobile", phonenum.getText().toString());
			}catch(JSONException e){
				Log2.e(ForgetPwdFragment.class, e.getMessage());
			}
			
			JSONObject response = HttpClientUtil.post(URL + "/security/sendsms?purpose=changepwd&imgcode=IMG_CODE_PLACEHOLDER",json_phonenum,getActivity());
			// With no reply, an error toast shows and the next button's state is left unchanged.
			if (response == null) {
				AbToastUtil.showToast(getActivity(), "服务器连接错误");
				break;
			}
			Log2.e(getClass(), "发送短信验证码：" + response.toString());
			try {
				// Only status 0 enables the next button. The server's info message is shown
				// whatever the status.
				if (response.getInt("status") == 0) {
					//发送短信验证码成功，能响应完成下一步
					btn_next.setEnabled(true);
				}
				// 根据服务器发来的信息显示弹出框
				AbToastUtil.showToast(getActivity(),
						response.getString("info"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_next:
			
			// Only the code is checked for emptiness here; the phone field is passed as typed.
			if(forget_code.getText().toString().equals("")){
				Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
			}else{
				setMyInterFace(getActivity());
				// Arguments go as code first, then phone number.
				myForgetPwdInterface.change(forget_code.getText().toString(),phonenum.getText().toString());
			}

			break;
		}
	}

	
}
