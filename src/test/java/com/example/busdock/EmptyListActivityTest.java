package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbSampleDialogFragment;
import com.example.server.BackendServer;

import org.junit.Test;

/**
 * 空车列表旧界面 EmptyListActivity（job 20，由 Intent 启动）；这里也放空车各测试共用的拉动、对话框小工具
 */
public class EmptyListActivityTest extends AppTestBase {

	@Test
	public void listsRefreshesLoadsMoreAndDeletes() {
		loginAs(DRIVER);
		EmptyListActivity screen = (EmptyListActivity) start(new Intent(context(), EmptyListActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		View pull = screen.findViewById(R.id.mPullRefreshView);
		waitUntil(() -> list.getCount() == 10);
		// 行按服务器的顺序：最新的 13 号在前
		assertRow(list, 0, "苏A12345", "南京", "徐州", "2027-01-17 08", "2027-01-17 18", "45");
		pullUp(list, pull);
		waitUntil(() -> list.getCount() == 13);
		assertRow(list, 12, "苏A12345", "南京", "上海", "2027-01-05 08", "2027-01-05 18", "45");
		pullUp(list, pull);
		assertEquals("没有数据了", waitToast());
		pullDown(list, pull);
		waitUntil(() -> list.getCount() == 10);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		idle();
		dialog(screen).findViewById(R.id.right_btn).performClick();
		idle();
		assertTrue(waitToast().contains("删除成功"));
		assertEquals(9, list.getCount());
		assertEquals(12, BackendServer.emptyCars(1).size());
		for (BackendServer.EmptyCar e : BackendServer.emptyCars(1))
			assertTrue(e.emptycarinfoid != 13);
		assertEquals("2027-01-16 08", row(list, 0, R.id.dateOfStart));
	}

	private void assertRow(ListView list, int i, String plate, String from, String to, String start, String end, String seats) {
		assertEquals(plate, row(list, i, R.id.tv_numOfBus));
		assertEquals(from, row(list, i, R.id.tv_from));
		assertEquals(to, row(list, i, R.id.tv_to));
		assertEquals(start, row(list, i, R.id.dateOfStart));
		assertEquals(end, row(list, i, R.id.dateOfend));
		assertEquals(seats, row(list, i, R.id.tv_countOfSeat));
	}

	/** 列表第 i 行里某个 TextView 的文字（由列表自己的适配器生成该行） */
	public static String row(ListView list, int i, int id) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 滚到底后上拉 */
	public static void pullUp(ListView list, View pull) {
		list.setSelection(list.getCount() - 1);
		idle();
		drag(pull, -300);
	}

	/** 滚到顶后下拉 */
	public static void pullDown(ListView list, View pull) {
		list.setSelection(0);
		idle();
		drag(pull, 300);
	}

	/** 手指按下、拖过 dy 像素、松开 */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 400, 400 + dy / 10, 400 + dy, 400 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** 这个界面最近打开、还没关的 AbDialogUtil 对话框的内容 */
	public static View dialog(FragmentActivity a) {
		View view = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof AbSampleDialogFragment && !((AbSampleDialogFragment) f).isClosed())
				view = ((AbSampleDialogFragment) f).getContentView();
		assertFalse(view == null);
		return view;
	}
}
