/*
 * 代替 AndBase 库中下拉刷新的头部 View（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部：进度圈加提示文字（上拉加载的底部 AbListViewFooter 同样，只是文字不同）。
 */
public class AbListViewHeader extends LinearLayout {

	private final ProgressBar mProgressBar;

	private final TextView mTipsText;

	/** 拖动中、可松开、进行中的提示文字 */
	private final String[] mTips;

	public AbListViewHeader(Context context) {
		this(context, "下拉刷新", "松开刷新", "正在刷新...");
	}

	AbListViewHeader(Context context, String... tips) {
		super(context);
		mTips = tips;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
		mTipsText = new TextView(context);
		addView(mTipsText);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/**
	 * 拖动中：是否已超过松开的距离
	 */
	void setPulling(boolean ready) {
		mProgressBar.setVisibility(View.GONE);
		mTipsText.setText(mTips[ready ? 1 : 0]);
	}

	/**
	 * 刷新/加载中
	 */
	void setBusy() {
		mProgressBar.setVisibility(View.VISIBLE);
		mTipsText.setText(mTips[2]);
	}
}
