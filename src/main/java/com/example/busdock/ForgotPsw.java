/*
 * Hosts password recovery in one content area. It first shows ForgetPwdFragment; when change is
 * called through MyForgetPwdInterface, it swaps in ConfirmPwdFragment. The SMS code and phone
 * number passed to change are kept for later reads through the getters.
 */
package com.example.busdock;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.example.busdock.fragment.ConfirmPwdFragment;
import com.example.busdock.fragment.ForgetPwdFragment;
import com.example.busdock.myinterface.MyForgetPwdInterface;
import com.example.busdock.util.InitTitleBar;

@SuppressLint("NewApi")
public class ForgotPsw extends AbActivity implements MyForgetPwdInterface {	
	//获得验证码界面
	ForgetPwdFragment forgetPwdFragment = null;
	//实现修改密码的界面
	ConfirmPwdFragment confirmPwdFragment = null;
	
	private String smsCode;
	private String phoneNum;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		InitTitleBar.setTitleBar(this, "找回密码", 20,
				R.drawable.back_n_2, -1);
		setAbContentView(R.layout.forget_psw);
		
		//获得实例管理器
		FragmentManager fm = getFragmentManager();
		//开启事务
		FragmentTransaction transaction = fm.beginTransaction();
		forgetPwdFragment = new ForgetPwdFragment();		
		//通过事务管理器执行fragment的替换
		transaction.replace(R.id.content, forgetPwdFragment);
		//提交事务
		transaction.commit();
		
	}
	@Override
	public void change(String smsCode1,String phone) {
		//获得实例管理器
		FragmentManager fm = getFragmentManager();
		//开启事务
		FragmentTransaction transaction = fm.beginTransaction();
		// Created once and reused if change is called again.
		if(confirmPwdFragment == null){
			confirmPwdFragment = new ConfirmPwdFragment();	
		}
		//通过事务管理器执行fragment的替换
		transaction.replace(R.id.content, confirmPwdFragment);
		// Stored before the commit, so the values are already set when the confirm fragment reads
		// them through the getters.
		this.smsCode = smsCode1;
		this.phoneNum = phone;	
		//提交事务
		transaction.commit();
		
	}
	public String getSmsCode() {
		return smsCode;
	}
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
		
	
}
