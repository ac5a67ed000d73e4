/*
 * 代替 AndBase 库的 com.ab.fragment.AbLoadDialogFragment（该库无处可下载），按本应用的调用写成。
 */
package com.ab.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载中对话框：图标加一行文字。View 创建后回调一次 onLoad，加载完成时调用 loadFinish 关闭。
 */
public class AbLoadDialogFragment extends AbDialogFragment {

	private static final String KEY_DRAWABLE = "drawable";

	private static final String KEY_MESSAGE = "message";

	private AbDialogOnLoadListener mAbDialogOnLoadListener;

	/** onLoad 是否已回调 */
	private boolean mLoaded;

	/** 正在回调 onLoad：这时对话框还在创建，不能关 */
	private boolean mInLoad;

	/** onLoad 里已调用 loadFinish，等对话框建好（onStart）再关 */
	private boolean mFinishOnStart;

	public static AbLoadDialogFragment newInstance(int drawableRes, String message) {
		AbLoadDialogFragment fragment = new AbLoadDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_DRAWABLE, drawableRes);
		args.putString(KEY_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	public void setAbDialogOnLoadListener(AbDialogOnLoadListener listener) {
		mAbDialogOnLoadListener = listener;
	}

	/**
	 * 加载完成，关闭对话框；可重复调用，显示前调用则不再显示
	 */
	public void loadFinish() {
		if (mInLoad) {
			mFinishOnStart = true;
			return;
		}
		close();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mFinishOnStart) {
			mFinishOnStart = false;
			close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		Bundle args = getArguments();
		ImageView icon = new ImageView(getActivity());
		if (args != null && args.getInt(KEY_DRAWABLE) != 0) {
			icon.setImageResource(args.getInt(KEY_DRAWABLE));
		}
		layout.addView(icon);
		TextView text = new TextView(getActivity());
		text.setText(args != null ? args.getString(KEY_MESSAGE) : null);
		layout.addView(text);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mLoaded || isClosed()) {
			return;
		}
		mLoaded = true;
		if (mAbDialogOnLoadListener != null) {
			mInLoad = true;
			mAbDialogOnLoadListener.onLoad();
			mInLoad = false;
		}
	}
}
