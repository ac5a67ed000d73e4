/*
 * 代替 AndBase 库的 com.ab.fragment.AbDialogFragment（该库无处可下载），按本应用的调用写成。
 */
package com.ab.fragment;

import android.support.v4.app.DialogFragment;

/**
 * 对话框 Fragment 的基类。
 */
public class AbDialogFragment extends DialogFragment {

	/**
	 * 对话框的 View 创建后回调一次（主线程）
	 */
	public interface AbDialogOnLoadListener {
		void onLoad();
	}
}
