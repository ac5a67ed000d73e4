/*
 * Acts as a runnable entry point rather than an assertion test. It opens the app at the launcher
 * screen, or logged in as the account named by the mobile system property, and lets the main
 * looper run. It then prints the visible text of the view tree and renders the window to a 480 by
 * 800 PNG. print() walks the tree depth first, and measure and layout run before draw so that the
 * bitmap gets a laid-out root.
 */
package com.example.busdock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动程序（不是测试）：启动后端替身，由启动器的 Intent 启动应用，打印屏幕上的文字并存一张截图 target/runapp.png。
 * 给出 -Dmobile=... 时以该账号（种子密码）自动登录，显示登录后的主界面。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		String mobile = System.getProperty("mobile");
		// A missing property and an empty one both mean starting at the launcher screen.
		Activity screen = mobile == null || mobile.isEmpty() ? launch() : loginAs(mobile);
		// Fifty rounds of idling with 20 ms sleeps give background replies about one second to
		// reach the main thread before the text and the image are captured.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("屏幕 " + screen.getClass().getSimpleName() + " 上的文字：");
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/runapp.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图：target/runapp.png");
	}

	private static void print(View v) {
		// Returning on INVISIBLE or GONE skips the whole subtree, so text inside a hidden
		// container is never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
