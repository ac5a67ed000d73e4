/*
 * Holds state shared between screens in plain fields with getters and setters; nothing is saved,
 * so every value returns to its initial one when the process restarts.
 */
package com.example.busdock.application;

import android.app.Application;

/**
 * 全局应用对象，保存各界面共用的状态
 */
public class MyApplication extends Application {
	// 实名认证状态，3 为已认证
	private int licenceCheckState = -1;
	// 界面标志，10 表示接单列表在查询时显示加载框
	private int flag = 0;
	// 接单列表查询完成前不允许切换标签
	private boolean touch = true;
	// 是否第一次进入接单列表
	private boolean first = true;

	public int getLicenceCheckState() {
		return licenceCheckState;
	}

	public void setLicenceCheckState(int licenceCheckState) {
		this.licenceCheckState = licenceCheckState;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public boolean isTouch() {
		return touch;
	}

	public void setTouch(boolean touch) {
		this.touch = touch;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}
}
