/*
 * 代替 AndBase 库的 com.ab.util.AbStrUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.util;

/**
 * 字符串工具。
 */
public class AbStrUtil {

	/**
	 * null 或去掉首尾空白后为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
