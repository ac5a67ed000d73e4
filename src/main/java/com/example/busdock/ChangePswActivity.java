/*
 * Lets a user change their password. The button handler first checks connectivity, then checks the
 * new password's length, then checks that both new-password entries match. Only after all three
 * pass does it post the old and new passwords as JSON to the change-password endpoint. A reply
 * status of 0 shows the server's info text and closes the screen; any other status shows the info
 * text and leaves the form open.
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
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePswActivity extends AbActivity{
	@AbIocView(id = R.id.edit_old_psw)
	private EditText edit_old_psw;
	@AbIocView(id = R.id.edit_new_psw)
	private EditText edit_new_psw;
	@AbIocView(id = R.id.edit_new_psw2)
	private EditText edit_new_psw2;
	@AbIocView(id = R.id.btn_changepsw,click="btnClick")
	private Button btn_changepsw;
	
	private int acntid=0;
	public String URL = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		new HttpUtil();
		URL = "https://www.transit-api.example";

		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.changepsw);
		InitTitleBar.setTitleBar(this, "修改密码", 20,R.drawable.back_n_2, -1);
		
		HttpClientUtil.loadDefault();
        acntid = 6;
	}
	/**
	 * Length is counted after trimming, so 6 to 128 characters pass. For example, "  abc12  "
	 * trims to 5 characters, fails and shows a toast.
	 */
	private boolean isNewPsw(String new_psw){
		boolean flag=false;
		if(new_psw.trim().length()>=6&&new_psw.trim().length()<=128){
			flag=true;}
		else{
			AbToastUtil.showToast(this, "密码长度不能小于6位");
		}
	return flag;
	}
	/**
	 * Both strings are trimmed before comparing, so leading or trailing spaces in either field
	 * never cause a mismatch on their own.
	 */
	private boolean isSame(String psw1,String psw2){
		boolean flag=false;
		if(psw1.trim().equals(psw2.trim())){
			flag=true;
		}else{
			AbToastUtil.showToast(this, "两次输入的密码不一致");
		}
		return flag;
	}
	public void btnClick(View v){
	    switch (v.getId()) {
	    case R.id.btn_changepsw:changePassword();
	        break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure, clearing only the field that failed.
	 * A null reply from the post is reported as a lost server connection. A reply without info or
	 * status falls into the JSONException toast.
	 */
	private void changePassword() {
		
		if(!HttpGetDataUtil.isConnectivity(this)){
			AbToastUtil.showToast(this, "网络没连接");
		}else if(!isNewPsw(edit_new_psw.getText().toString())){
			edit_new_psw.setText("");
		}else if(!isSame(edit_new_psw.getText().toString(), edit_new_psw2.getText().toString())){
			edit_new_psw2.setText("");
		}
		else{
		String url = URL+"/account/changepwd?imgcode=IMGCODE_PLACEHOLDER";
		JSONObject obj = new JSONObject();
		try {
			int status;
			obj.put("password", edit_old_psw.getText().toString().trim());
			obj.put("newpassword", edit_new_psw.getText().toString().trim());
			JSONObject obj_result = HttpClientUtil.post(url, obj, ChangePswActivity.this);
			if(obj_result!=null){
			String info= obj_result.getString("info");
			status= obj_result.getInt("status");
			if (status == 0) {// 修改成功
				AbToastUtil.showToast(this, info);
				finish();
			} else {
				AbToastUtil.showToast(this, info);
			}
			}else{
				AbToastUtil.showToast(this, "服务器断开连接");
			}
		} catch (JSONException e) {
			AbToastUtil.showToast(this, "密码修改失败");
			e.printStackTrace();
		}
		}
	}
		
	
}
