/*
 * 代替 AndBase 库的 com.ab.task.AbTask（该库无处可下载），按本应用的调用写成。
 */
package com.ab.task;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 后台任务：所有任务在同一个后台线程上按提交顺序逐个执行 getList，结果交回主线程的 update。
 */
public class AbTask {

	private static final String TAG = "AbTask";

	/** 所有任务共用的单线程执行器 */
	private static final ExecutorService sExecutor = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "AbTask");
					thread.setDaemon(true);
					return thread;
				}
			});

	public static AbTask newInstance() {
		return new AbTask();
	}

	/**
	 * 执行任务
	 */
	public void execute(final AbTaskItem item) {
		final AbTaskListListener listener = item.getListener();
		final Handler handler = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				List<?> result = null;
				if (listener != null) {
					try {
						result = listener.getList();
					} catch (RuntimeException e) {
						Log.e(TAG, "getList failed", e);
					}
				}
				final List<?> list = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.update(list);
						}
					}
				});
			}
		});
	}
}
