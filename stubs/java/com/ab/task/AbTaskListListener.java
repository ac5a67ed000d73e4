/*
 * 代替 AndBase 库的 com.ab.task.AbTaskListListener（该库无处可下载），按本应用的调用写成。
 */
package com.ab.task;

import java.util.List;

/**
 * 列表任务的回调：getList 在后台线程执行，update 在主线程收到其结果。
 */
public abstract class AbTaskListListener {

	/**
	 * 后台线程中取数据
	 */
	public abstract List<?> getList();

	/**
	 * 主线程中用 getList 的结果更新界面（可能为 null）
	 */
	public abstract void update(List<?> paramList);
}
