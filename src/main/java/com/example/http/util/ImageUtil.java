/*
 * Writes a bitmap to a file as JPEG at quality 100 and returns the same File. Failures are printed
 * and not rethrown, and the File is returned either way.
 */
package com.example.http.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 把图片以JPEG格式写入文件
	 * @param bitmap 图片
	 * @param file 要写入的文件
	 * @return 写好的文件
	 */
	public static File bitmap2File(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out stays null when the stream failed to open, and then close is skipped.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
