/*
 * 代替 AndBase 库中上拉加载的底部 View（该库无处可下载），按本应用的调用写成。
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
 * 上拉加载的底部：进度圈加提示文字。
 */
public class AbListViewFooter extends LinearLayout {

	private final ProgressBar mProgressBar;

	private final TextView mTipsText;

	public AbListViewFooter(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
		mTipsText = new TextView(context);
		addView(mTipsText);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/**
	 * 拖动中：是否已超过松开加载的距离
	 */
	void setPulling(boolean ready) {
		mProgressBar.setVisibility(View.GONE);
		mTipsText.setText(ready ? "松开加载更多" : "上拉加载更多");
	}

	/**
	 * 加载中
	 */
	void setLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
		mTipsText.setText("正在加载...");
	}
}
