/*
 * 代替 AndBase 库的 com.ab.http.entity.mine.content.FileBody（该库无处可下载），交给 httpmime 4.5 实现。
 */
package com.ab.http.entity.mine.content;

import java.io.File;

/**
 * 文件 part。
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
