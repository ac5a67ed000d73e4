/*
 * 代替 AndBase 库的 com.ab.task.AbTaskItem（该库无处可下载），按本应用的调用写成。
 */
package com.ab.task;

/**
 * 一个任务项，持有其回调。
 */
public class AbTaskItem {

	private AbTaskListListener listener;

	public AbTaskItem() {
	}

	public void setListener(AbTaskListListener listener) {
		this.listener = listener;
	}

	AbTaskListListener getListener() {
		return listener;
	}
}
