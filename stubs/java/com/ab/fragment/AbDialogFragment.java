/*
 * 代替 AndBase 库的 com.ab.fragment.AbDialogFragment（该库无处可下载），按本应用的调用写成。
 */
package com.ab.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 对话框 Fragment 的基类：只关闭一次，显示前已关闭的不再显示。
 */
public class AbDialogFragment extends DialogFragment {

	/**
	 * 对话框的 View 创建后回调一次（主线程）
	 */
	public interface AbDialogOnLoadListener {
		void onLoad();
	}

	private boolean mClosed;

	/**
	 * 是否已关闭（或已请求关闭）
	 */
	public boolean isClosed() {
		return mClosed;
	}

	/**
	 * 关闭对话框；已关闭时不做事，尚未显示时之后也不会显示
	 */
	public void close() {
		if (mClosed) {
			return;
		}
		mClosed = true;
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		if (mClosed) {
			setShowsDialog(false);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		mClosed = true;
		super.onDismiss(dialog);
	}
}
