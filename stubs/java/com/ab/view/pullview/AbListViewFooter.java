/*
 * 代替 AndBase 库中上拉加载的底部 View（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 上拉加载的底部：与头部相同，只是文字不同。
 */
public class AbListViewFooter extends AbListViewHeader {

	public AbListViewFooter(Context context) {
		super(context, "上拉加载更多", "松开加载更多", "正在加载...");
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setHeaderProgressBarDrawable(drawable);
	}
}
