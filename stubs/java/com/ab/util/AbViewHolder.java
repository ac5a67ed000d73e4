/*
 * 代替 AndBase 库的 com.ab.util.AbViewHolder（该库无处可下载），按本应用的调用写成。
 */
package com.ab.util;

import android.view.View;

/**
 * 列表行中按 id 取子 View。
 */
public class AbViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		return (T) view.findViewById(id);
	}
}
