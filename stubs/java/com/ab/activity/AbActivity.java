/*
 * 代替 AndBase 库的 com.ab.activity.AbActivity（该库无处可下载），按本应用的调用写成。
 */
package com.ab.activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;

/**
 * 带标题栏的 Activity：标题栏在上，内容区在下。
 */
public abstract class AbActivity extends FragmentActivity {

	/** 本 Activity 的布局加载器（加载出的 View 以本 Activity 为 Context） */
	public LayoutInflater mInflater;

	/** 应用的 Application */
	protected Application abApplication;

	private AbTitleBar mAbTitleBar;

	private FrameLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(this);
		abApplication = getApplication();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mAbTitleBar = new AbTitleBar(this);
		root.addView(mAbTitleBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mContentLayout = new FrameLayout(this);
		root.addView(mContentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}

	/**
	 * 标题栏
	 */
	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	/**
	 * 把布局加载到标题栏下方的内容区，再注入 @AbIocView 字段
	 */
	public void setAbContentView(int layoutResID) {
		mContentLayout.removeAllViews();
		mInflater.inflate(layoutResID, mContentLayout, true);
		initIocView();
	}

	/**
	 * 注入本类声明的 @AbIocView 字段；布局中没有的 id 留为 null
	 */
	private void initIocView() {
		for (Field field : getClass().getDeclaredFields()) {
			AbIocView ioc = field.getAnnotation(AbIocView.class);
			if (ioc == null) {
				continue;
			}
			View view = findViewById(ioc.id());
			if (view == null || !field.getType().isInstance(view)) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (ioc.click().length() > 0) {
				final String methodName = ioc.click();
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invokeClick(methodName, v);
					}
				});
			}
		}
	}

	/**
	 * 反射调用 public void 方法名(View)
	 */
	private void invokeClick(String methodName, View v) {
		try {
			Method method = getClass().getMethod(methodName, View.class);
			method.invoke(this, v);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
