/*
 * 代替 AndBase 库的 com.ab.view.titlebar.AbTitleBar（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 标题栏：左侧 logo（点击关闭 Activity），中间标题按钮，右侧自定义 View 容器。由 AbActivity 创建。
 */
public class AbTitleBar extends LinearLayout {

	private final ImageView mLogoView;

	private final Button mTitleTextButton;

	private final LinearLayout mRightLayout;

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mLogoView = new ImageView(context);
		mLogoView.setVisibility(View.GONE);
		mLogoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		addView(mLogoView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mTitleTextButton = new Button(context);
		mTitleTextButton.setBackgroundResource(0);
		mTitleTextButton.setGravity(Gravity.CENTER);
		addView(mTitleTextButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		mRightLayout = new LinearLayout(context);
		mRightLayout.setOrientation(LinearLayout.HORIZONTAL);
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(mRightLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTitleText(String text) {
		mTitleTextButton.setText(text);
	}

	public Button getTitleTextButton() {
		return mTitleTextButton;
	}

	/**
	 * 显示 logo，点击它关闭当前 Activity
	 */
	public void setLogo(int drawableRes) {
		mLogoView.setImageResource(drawableRes);
		mLogoView.setVisibility(View.VISIBLE);
	}

	public void clearRightView() {
		mRightLayout.removeAllViews();
	}

	public void addRightView(View view) {
		mRightLayout.addView(view);
	}

	/**
	 * 标题按钮的外边距（px）
	 */
	public void setTitleTextMargin(int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitleTextButton
				.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		mTitleTextButton.setLayoutParams(lp);
	}

	/**
	 * 标题与右侧容器的对齐方式
	 */
	public void setTitleBarGravity(int titleGravity, int rightGravity) {
		mTitleTextButton.setGravity(titleGravity);
		mRightLayout.setGravity(rightGravity | Gravity.CENTER_VERTICAL);
	}

	public void setTitleBarBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void setTitleBarBackground(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	/**
	 * 标题栏高度（px）
	 */
	public void setTitleBarHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setTitleTextBackgroundResource(int res) {
		mTitleTextButton.setBackgroundResource(res);
	}
}
