/*
 * 代替 AndBase 库中 AbDialogUtil.showDialog 所用的对话框 Fragment（该库无处可下载），按本应用的调用写成。
 */
package com.ab.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 显示一个现成 View 的对话框，由 AbDialogUtil.showDialog 创建。
 */
public class AbSampleDialogFragment extends AbDialogFragment {

	private View mContentView;

	private int mGravity = Gravity.CENTER;

	public static AbSampleDialogFragment newInstance(View view, int gravity) {
		AbSampleDialogFragment fragment = new AbSampleDialogFragment();
		fragment.mContentView = view;
		fragment.mGravity = gravity;
		return fragment;
	}

	/**
	 * 对话框显示的 View
	 */
	public View getContentView() {
		return mContentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建后没有 View：不再显示
		if (mContentView == null) {
			setShowsDialog(false);
			close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mContentView != null && mContentView.getParent() instanceof ViewGroup) {
			((ViewGroup) mContentView.getParent()).removeView(mContentView);
		}
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog() == null) {
			return;
		}
		Window window = getDialog().getWindow();
		window.setGravity(mGravity);
		// 底部对话框占满宽度，其余占屏幕宽度的 85%（View 无父布局加载，自身的宽度不起作用）
		int width = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? ViewGroup.LayoutParams.MATCH_PARENT
				: getResources().getDisplayMetrics().widthPixels * 85 / 100;
		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
