/*
 * Exercises the older MyOrderActivity. Its three tab buttons swap images to show the selected tab
 * and to mark a tab whose orders changed after the "lastModifyTime" kept in preferences. Rows open
 * LineItemActivity, pull-down refreshes and pull-up adds pages. A tab tapped while the first reply
 * is held still loads, and returning with no network empties the list. openAfterAChange fills the
 * prefs and seen fields that the first two tests then assert on.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.example.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * 我的订单旧界面：页签、按 timefrom 标出有变化的页签、点行看详情
 */
public class MyOrderActivityTest extends AppTestBase {

	/**
	 * Both fields are set by openAfterAChange and read back by the test that called it.
	 */
	private SharedPreferences prefs;
	private long seen;

	@Test
	public void tabsMarkChangesAndRowsOpenDetail() {
		MyOrderActivity my = openAfterAChange();
		ListView list = (ListView) my.findViewById(R.id.mListView);
		assertTrue(image(my, R.id.btn_ungo, R.drawable.bg_half_f) && image(my, R.id.btn_finished, R.drawable.bg_full_f));
		// Opening the screen has replaced the stored mark, so it no longer equals seen.
		assertNotEquals(seen, prefs.getLong("lastModifyTime", seen));

		click(my, R.id.btn_ungo);
		// Tapping the ungo tab loads its three orders. Its image turns to the _n variant while
		// btn_intent keeps its bg_empty_m change mark.
		waitUntil(() -> list.getCount() == 3);
		assertTrue(image(my, R.id.btn_ungo, R.drawable.bg_half_n) && image(my, R.id.btn_intent, R.drawable.bg_empty_m)
				&& image(my, R.id.btn_finished, R.drawable.bg_full_f));
		// Row 0 starts later than row 2, so this tab lists later trips first.
		assertEquals("明珠大酒店 南京→盐城 19 2027-01-04 08", row(list, 0));
		assertEquals("西湖会展服务公司 南京→南通 45 2027-01-02 08", row(list, 2));

		LineItemActivity d = (LineItemActivity) tap(my, list, 0);
		assertEquals("明珠大酒店 刘洋 13900000002 19人", text(d, R.id.tv_input_travelagency) + " "
				+ text(d, R.id.tv_input_contact) + " " + text(d, R.id.tv_phoneNum) + " " + text(d, R.id.tv_input_numOfpeople));
		// In the detail screen only cb_2 is checked for this order.
		assertTrue(((CheckBox) d.findViewById(R.id.cb_2)).isChecked());

		click(my, R.id.btn_finished);
		// The finished tab holds two orders, and btn_ungo returns to its _f image.
		waitUntil(() -> list.getCount() == 2);
		assertEquals("西湖会展服务公司 南京→连云港 33 2026-11-25 08", row(list, 0));
		assertTrue(image(my, R.id.btn_finished, R.drawable.bg_full_n) && image(my, R.id.btn_intent, R.drawable.bg_empty_m)
				&& image(my, R.id.btn_ungo, R.drawable.bg_half_f));
	}

	@Test
	public void pullDownAfterAChangeMarkStillShowsAllOrders() {
		ListView list = (ListView) openAfterAChange().findViewById(R.id.mListView);
		// 又有一个已完成的订单；下拉后仍是全部订单，不是待成交的两行
		BackendServer.Order o = new BackendServer.Order();
		o.id = 2001;
		o.useacntid = 5;
		o.servacntid = 1;
		o.state = 6;
		o.seating = 45;
		o.posstart = "南京";
		o.posdest = "扬州";
		o.timestart = o.dtorder = o.lastmodifytime = 1800000000000L;
		BackendServer.addOrder(o);
		pull(list, 300);
		// Waiting for the count to leave 7, rather than to reach 8, lets a wrong reply such as the
		// two pending rows fail the next assertion instead of timing out.
		waitUntil(() -> list.getCount() != 7);
		assertEquals(8, list.getCount());
	}

	/**
	 * 以司机登录，把上次查看记在 1005 最后一次变化时（此后变过的只有待成交的 1001、1002），
	 * 打开我的订单，等全部七个订单和待成交页签的变化标记
	 */
	private MyOrderActivity openAfterAChange() {
		busDock main = loginAs(DRIVER);
		prefs = main.getSharedPreferences("myShare", 0);
		for (BackendServer.Order o : BackendServer.orders(1))
			if (o.id == 1005)
				seen = o.lastmodifytime;
		// commit writes synchronously, so the activity started next reads this mark.
		prefs.edit().putLong("lastModifyTime", seen).commit();
		MyOrderActivity my = (MyOrderActivity) start(new Intent(main, MyOrderActivity.class));
		ListView list = (ListView) my.findViewById(R.id.mListView);
		// The bg_empty_m image on btn_intent is the change mark, and the test waits for it
		// together with the seven rows.
		waitUntil(() -> list.getCount() == 7 && image(my, R.id.btn_intent, R.drawable.bg_empty_m));
		return my;
	}

	@Test
	public void pullUpAddsTheTabsNextPageThenSaysNoData() throws InterruptedException {
		// The 30 extra orders give the pending tab more than one page of 10.
		MyOrderMainActivityTest.addOrders();
		busDock main = loginAs(DRIVER);
		MyOrderActivity my = (MyOrderActivity) start(new Intent(main, MyOrderActivity.class));
		ListView list = (ListView) my.findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 10);
		click(my, R.id.btn_intent);
		waitUntil(() -> list.getCount() == 10);
		// Shares its steps with MyOrderMainActivityTest; here the rows are identified by tv_to.
		heldPullTapThenOfflinePullUp(my, list, R.id.tv_to);
		pull(list, -300);
		waitUntil(() -> list.getCount() > 10);
		// After one more pull-up the column equals every state-1 destination, newest id first. The
		// 2 seeded orders plus 10 added ones give the 12 rows checked below.
		assertEquals(MyOrderMainActivityTest.destinations("1"), MyOrderMainActivityTest.column(list, R.id.tv_to));
		// Position 11 is the last row, a seeded order, and its detail shows that order's agency.
		list.performItemClick(null, 11, 11);
		assertEquals("南京国际旅行社", text(next(my), R.id.tv_input_travelagency));
		// A further pull-up finds no page, shows the toast and leaves the count at 12.
		pull(list, -300);
		assertEquals("没有数据", waitToast());
		assertEquals(12, list.getCount());
	}

	@Test
	public void aTabTappedBeforeTheFirstLoadShowsItsOrders() {
		busDock main = loginAs(DRIVER);
		MyOrderActivity my;
		// 第一次加载的回复被扣住时点待成交页签
		synchronized (BackendServer.class) {
			my = (MyOrderActivity) start(new Intent(main, MyOrderActivity.class));
			click(my, R.id.btn_intent);
		}
		ListView list = (ListView) my.findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 2);
	}

	@Test
	public void backOnTheScreenWithoutNetworkItShowsNoRows() {
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(loginAs(DRIVER), MyOrderActivity.class)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 7);
		// 没网时回到这个界面：刷新出空表，旧行不再显示
		network(null);
		c.pause().resume();
		// Checking the adapter first and then the child count after a short wait shows that the
		// old row views were removed, not only the data.
		waitUntil(() -> list.getAdapter().getCount() == 0);
		wait(50);
		assertEquals(0, list.getChildCount());
	}

	private static boolean image(MyOrderActivity my, int button, int drawable) {
		// Drawables loaded from the same resource share a ConstantState. Comparing these states
		// tells which resource the button shows without comparing pixels.
		return ((ImageButton) my.findViewById(button)).getDrawable().getConstantState() == my.getResources()
				.getDrawable(drawable).getConstantState();
	}

	private static String row(ListView list, int i) {
		// Building a fresh view from the adapter reads a row even if it is off screen.
		View v = list.getAdapter().getView(i, null, list);
		return text(v, R.id.tv_travelAgency) + " " + text(v, R.id.tv_from) + "→" + text(v, R.id.tv_to) + " "
				+ text(v, R.id.tv_people) + " " + text(v, R.id.tv_dateOfStart);
	}
}
