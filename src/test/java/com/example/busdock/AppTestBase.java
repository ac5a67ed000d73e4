package com.example.busdock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.server.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试的共同部分：启动并重置后端替身，等待后台线程的结果，跟随界面跳转
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** 种子数据里的已认证司机 */
	public static final String DRIVER = "13800000001";
	/** 种子数据里的未认证司机 */
	public static final String NEW_DRIVER = "13800000002";
	public static final String PASSWORD = "123456";

	@Before
	public void startServer() {
		BackendServer.start();
		BackendServer.reset();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** 空转主线程直到条件成立（后台线程的结果都投递到主线程），最多 15 秒 */
	protected void waitUntil(BooleanSupplier done) {
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("等待超时");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 等到出现新的 Toast，返回其文字 */
	protected String waitToast() {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** 由启动器的 Intent 启动应用，返回 Login */
	protected Login launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return (Login) start(intent);
	}

	/** 按 Intent 里的组件启动 Activity 并走完 create/start/resume */
	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 等 from 打开下一个界面，并启动它 */
	protected Activity next(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** 用保存的账号经启动界面登录（Login 自动登录），返回主界面 busDock */
	protected busDock loginAs(String mobile) {
		context().getSharedPreferences("myShare", 0).edit().putString("mobile", mobile)
				.putString("password", PASSWORD).commit();
		return (busDock) next(launch());
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
