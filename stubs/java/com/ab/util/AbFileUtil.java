/*
 * 代替 AndBase 库的 com.ab.util.AbFileUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.util;

import java.io.File;

import android.content.Context;

/**
 * 文件工具。
 */
public class AbFileUtil {

	/**
	 * 外部存储上本应用的图片目录（不存在则创建）；不可用时为 null
	 */
	public static String getImageDownloadDir(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			return null;
		}
		File dir = new File(root, "image");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}
}
