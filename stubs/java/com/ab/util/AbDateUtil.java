/*
 * 代替 AndBase 库的 com.ab.util.AbDateUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。
 */
public class AbDateUtil {

	/**
	 * 按格式解析日期，解析不了为 null
	 */
	public static Date getDateByFormat(String strDate, String format) {
		if (strDate == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}
}
