/*
 * Shows the Person passed in the launching Intent in three edit boxes and checks the edits before
 * closing. The phone box is checked when it loses focus, and again with name and address when OK
 * is pressed; only a passing form ends the screen with a success toast, while cancel ends it
 * unchecked.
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
import com.example.entity.Person;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyDataActivity extends AbActivity {

	@AbIocView(id = R.id.edit_name)
	EditText edit_name;
	
	@AbIocView(id = R.id.edit_phone)
	EditText edit_phone;
	
	@AbIocView(id = R.id.edit_address)
	EditText edit_address;
	
	@AbIocView(id = R.id.btn_ok, click = "btnClick")
	Button btn_ok;
	
	@AbIocView(id = R.id.btn_cancel, click = "btnClick")
	Button btn_cancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.modifydata);
		InitTitleBar.setTitleBar(this, "修改资料", 20,R.drawable.back_n_2, -1);
		//获取传过来的值
		getshowMyInfo();
		//手机编辑框失去焦点时验证手机格式
		setOnListener();
	}

	
	/**
	 * 获取个人信息
	 */
	private void getshowMyInfo() {
		// The launching Intent must carry a Person under "person"; without it myInfo is null and
		// showMyInfo fails on its first getter.
		Person myInfo=(Person)getIntent().getSerializableExtra("person");
		showMyInfo(myInfo);
	}


	/**
	 * 显示个人信息
	 * @param myInfo
	 */
	private void showMyInfo(Person myInfo) {
		edit_name.setText(myInfo.getName());
		edit_phone.setText(myInfo.getPhone());
		edit_address.setText(myInfo.getAddress());
	}


	/**
	 * 手机格式有误时清空编辑框并提示重新填写
	 */
	private void setOnListener() {
		
		edit_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// An empty box also fails the check, so leaving it blank shows the toast and the
				// new hint.
				if (!hasFocus) {//当焦点不在该编辑框的时候调用验证手机格式方法
					if (!isPhoneNum(edit_phone.getText().toString().trim())) {
						AbToastUtil.showToastInThread(ModifyDataActivity.this, "手机格式有误");
						edit_phone.setText("");
						edit_phone.setHint("请重新填写");
					}
				}
			}
		});
	}
	
	/**
	 * 验证手机号的正确性
	 * @param phonenum
	 */
	private boolean isPhoneNum(String phonenum) {
		// Matches only an 11-character string: "1", one character from the bracketed set, then
		// nine digits; "13812345678" passes, "12812345678" fails on its second character.
		Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
		Matcher m = p.matcher(phonenum);
		return m.matches();
	}

	
	/**
	 * 判断是否为空格
	 */
	private boolean isSpace(String edit_content) {
		// Whitespace-only text counts as empty, so "   " returns true just like "".
		if (edit_content.trim().length()==0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 控件点击事件
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_ok:
			// Checks run name, phone, address in that order and stop at the first failure, so one
			// press shows at most one error toast.
			if (isSpace(edit_name.getText().toString())) {//判断姓名是否为空
				AbToastUtil.showToast(ModifyDataActivity.this, "车主姓名不能为空");
			} else {
				if (!isPhoneNum(edit_phone.getText().toString().trim())) {
					AbToastUtil.showToastInThread(ModifyDataActivity.this, "手机格式有误");					
				} else {
					if (isSpace(edit_address.getText().toString())) {//判断地址是否为空
						AbToastUtil.showToastInThread(ModifyDataActivity.this, "联系地址不能为空");
					} else {
						AbToastUtil.showToast(ModifyDataActivity.this, "资料修改成功");
						finish();
					}
				}
			}
			break;
		
		case R.id.btn_cancel:
			finish();
			break;
			
		default:
			break;
		}
	}

	
}
