/*
 * 代替 AndBase 库的 com.ab.util.AbDialogUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.fragment.AbSampleDialogFragment;

/**
 * 对话框工具：showDialog 显示一个 View 的对话框，removeDialog 关闭本 Activity 最近显示的那个；
 * 加载对话框（showLoadDialog）与之分开，由 loadFinish 关闭。
 */
public class AbDialogUtil {

	private static final String DIALOG_TAG = "AbDialog";

	private static final String LOAD_DIALOG_TAG = "AbLoadDialog";

	/** 每个 Activity 用 showDialog 打开的对话框，按打开顺序 */
	private static final Map<FragmentActivity, List<AbSampleDialogFragment>> sDialogs = new WeakHashMap<FragmentActivity, List<AbSampleDialogFragment>>();

	/**
	 * 居中显示 View
	 */
	public static AbSampleDialogFragment showDialog(View view) {
		return showDialog(view, Gravity.CENTER);
	}

	/**
	 * 按 gravity 显示 View（Gravity.BOTTOM 时在底部铺满宽度）
	 */
	public static AbSampleDialogFragment showDialog(View view, int gravity) {
		FragmentActivity activity = findActivity(view.getContext());
		AbSampleDialogFragment fragment = AbSampleDialogFragment.newInstance(view, gravity);
		List<AbSampleDialogFragment> list = sDialogs.get(activity);
		if (list == null) {
			list = new ArrayList<AbSampleDialogFragment>();
			sDialogs.put(activity, list);
		}
		list.add(fragment);
		activity.getSupportFragmentManager().beginTransaction()
				.add(fragment, DIALOG_TAG).commitAllowingStateLoss();
		return fragment;
	}

	/**
	 * 居中显示 View；动画参数不使用
	 */
	public static AbSampleDialogFragment showDialog(View view, int animEnter,
			int animExit, int animPopEnter, int animPopExit) {
		// This stub drops all four animation arguments and only centres the dialog, unlike
		// AndBase, which sets them on the fragment transaction as custom enter, exit, pop-enter
		// and pop-exit animations.
		return showDialog(view, Gravity.CENTER);
	}

	/**
	 * 关闭该 Activity 最近一个仍打开的 showDialog 对话框；没有则不做事
	 */
	public static void removeDialog(Context context) {
		List<AbSampleDialogFragment> list = sDialogs.get(findActivity(context));
		if (list == null) {
			return;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			AbSampleDialogFragment fragment = list.remove(i);
			if (!fragment.isClosed()) {
				fragment.close();
				return;
			}
		}
	}

	/**
	 * 关闭显示该 View（或其所在）的对话框；找不到时按 View 的 Context 关闭
	 */
	public static void removeDialog(View view) {
		List<AbSampleDialogFragment> list = sDialogs.get(findActivity(view.getContext()));
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				AbSampleDialogFragment fragment = list.get(i);
				if (!fragment.isClosed() && contains(fragment.getContentView(), view)) {
					list.remove(i);
					fragment.close();
					return;
				}
			}
		}
		removeDialog(view.getContext());
	}

	/**
	 * 显示加载对话框，立即返回；onLoad 在对话框的 View 创建后回调
	 */
	public static AbLoadDialogFragment showLoadDialog(Context context,
			int drawableRes, String message) {
		FragmentActivity activity = findActivity(context);
		AbLoadDialogFragment fragment = AbLoadDialogFragment.newInstance(drawableRes, message);
		activity.getSupportFragmentManager().beginTransaction()
				.add(fragment, LOAD_DIALOG_TAG).commitAllowingStateLoss();
		return fragment;
	}

	/**
	 * view 是否为 root 或其子孙
	 */
	private static boolean contains(View root, View view) {
		if (root == null) {
			return false;
		}
		Object v = view;
		while (v instanceof View) {
			if (v == root) {
				return true;
			}
			ViewParent parent = ((View) v).getParent();
			v = parent;
		}
		return false;
	}

	/**
	 * 由 Context 找到宿主 FragmentActivity，找不到为 null
	 */
	private static FragmentActivity findActivity(Context context) {
		Context c = context;
		while (c != null) {
			if (c instanceof FragmentActivity) {
				return (FragmentActivity) c;
			}
			if (!(c instanceof ContextWrapper)) {
				break;
			}
			Context base = ((ContextWrapper) c).getBaseContext();
			if (base == c) {
				break;
			}
			c = base;
		}
		return null;
	}
}
