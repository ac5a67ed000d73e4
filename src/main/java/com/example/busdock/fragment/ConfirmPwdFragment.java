/*
 * Validates a new password typed twice on the second step of a password reset and posts it to the
 * server. The SMS code and phone number are taken from the hosting ForgotPsw activity.
 * onCreateView must run before onClick, because it reads those values and sets URL. When the
 * server returns status 0 it opens Login and finishes the activity; any other status shows the
 * server's info text.
 */
package com.example.busdock.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.util.AbToastUtil;
import com.example.busdock.ForgotPsw;
import com.example.busdock.Login;
import com.example.busdock.R;
import com.example.busdock.util.Log2;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ConfirmPwdFragment extends Fragment implements View.OnClickListener {
	private Button btn_finish;
	private EditText et_pwd1;
	private EditText et_pwd2;
	private String pwd1, pwd2;
	private String smsCode, phonenum;
	/**
	 * Stays null until onCreateView assigns the base address that onClick joins to the endpoint
	 * path.
	 */
	public String URL = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.forget1, container, false);
		new HttpUtil();
		URL = "https://www.transit-server.example";
		// The cast means the host activity must be a ForgotPsw, or a ClassCastException is thrown
		// here.
		smsCode = ((ForgotPsw) getActivity()).getSmsCode();
		phonenum = ((ForgotPsw) getActivity()).getPhoneNum();
		Log2.e(getClass(), "smsCode=" + smsCode + "  ///phonenum= " + phonenum);
		et_pwd1 = (EditText) v.findViewById(R.id.et_newpwd);
		et_pwd2 = (EditText) v.findViewById(R.id.et_confirmpwd);
		btn_finish = (Button) v.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			pwd1 = et_pwd1.getText().toString();
			pwd2 = et_pwd2.getText().toString();
			// Only the lengths are logged, never the passwords themselves
			Log2.e(getClass(), "新密码pwd1.length=" + pwd1.length() + "   ////确认密码pwd2.length=" + pwd2.length());

			// Keeps -1 when the response parse fails, so that case goes to the failure toast,
			// possibly with msg still null.
			int status = -1;
			String msg = null;

			// The checks run in order: empty, then too short, then mismatch. For example, "abc12"
			// typed twice fails on length before equality is checked.
			if (pwd1.equals("") || pwd2.equals("")) {
				Toast.makeText(getActivity(), "密码不能为空!", Toast.LENGTH_SHORT).show();
				break;
			} else if (pwd1.length() < 6 || pwd2.length() < 6) {
				Toast.makeText(getActivity(), "密码必须6位以上.", Toast.LENGTH_SHORT)
						.show();
				break;
			} else {
				if (!pwd1.equals(pwd2) || pwd1 == null) {
					Toast.makeText(getActivity(), "两次输入密码不一致！",
							Toast.LENGTH_SHORT).show();
					break;
				} else {

					JSONObject json_send = new JSONObject();
					try {
						json_send.put("mobile", phonenum);
						json_send.put("newpassword", pwd1);

					} catch (JSONException e) {
						Log2.e(ConfirmPwdFragment.class, e.getMessage());
					}

					// The SMS code goes in the query string, while the phone number and password
					// go in the JSON body; a null return is treated as a server error.
					JSONObject obj = HttpClientUtil.post(URL
							+ "/account/changepwd2?smscode=" + smsCode,
							json_send, getActivity());
					Log2.e(getClass(), "修改密码2-短信url:" + URL
							+ "/account/changepwd2?smscode=" + smsCode);
					try {
						if (obj == null) {
							AbToastUtil.showToast(getActivity(), "服务器出错");
							break;
						} else {
							// If reading "status" throws, msg is never read and status stays -1.
							status = obj.getInt("status");
							msg = obj.getString("info");
						}
					} catch (JSONException e2) {
						Log2.e(ConfirmPwdFragment.class, e2.getMessage());
					}
					if (status == 0) {
						AbToastUtil.showToast(getActivity(),"密码修改成功");
						Intent intent = new Intent(getActivity(), Login.class);
						startActivity(intent);
						getActivity().finish();
						break;
					} else {
						AbToastUtil.showToast(getActivity(),msg);
						break;

					}

				}
			}
		}

	}
}
