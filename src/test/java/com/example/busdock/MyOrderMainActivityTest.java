/*
 * Tests MyOrderMainActivity, whose ViewPager holds an IntentFragment, an UngoFragment and a
 * FinishedFragment, each with its own pull-to-refresh ListView. The tests find each list through
 * the fragment manager and wait for the backend's replies. They then tap tabs, fake-drag the
 * pager, open rows in LineItemActivity, and page with pull-up until "没有数据". addOrders,
 * destinations and column are package-visible static helpers that MyOrderActivityTest also calls,
 * so both files share their ordering and filtering rules.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.example.busdock.fragment.FinishedFragment;
import com.example.busdock.fragment.UngoFragment;
import com.example.entity.Order;
import com.example.server.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * 我的订单：三个页签、滑动、下拉刷新、上拉加载、订单详情
 */
public class MyOrderMainActivityTest extends AppTestBase {

	/**
	 * ARGB colours of the tab underlines: assertLines expects ORANGE under the current page and
	 * GREY under the others.
	 */
	static final int ORANGE = 0xffff8e09, GREY = 0xfff0f0f0;

	@Test
	public void tabsSwipingPullAndDetail() {
		MyOrderMainActivity my = open();
		ListView intent = list(my, IntentFragment.class), ungo = list(my, UngoFragment.class),
				finished = list(my, FinishedFragment.class);
		// The seeded data gives the three lists 2, 3 and 2 orders.
		waitUntil(() -> intent.getCount() == 2 && ungo.getCount() == 3 && finished.getCount() == 2);
		assertEquals("明珠大酒店 上海→杭州 33人 2027-02-16 08", row(intent, 0));
		assertEquals("南京国际旅行社 南京→宜兴 45人 2027-02-15 08", row(intent, 1));
		assertEquals("明珠大酒店 南京→盐城 19人 2027-01-04 08", row(ungo, 0));
		assertEquals("西湖会展服务公司 南京→南通 45人 2027-01-02 08", row(ungo, 2));
		assertEquals("西湖会展服务公司 南京→连云港 33人 2026-11-25 08", row(finished, 0));

		// 点页签、滑动换页，下划线跟着当前页；点行看详情：公司、联系人、电话、人数、日期、状态框
		ViewPager pager = (ViewPager) my.findViewById(R.id.myorder_id_viewpager);
		click(my, R.id.myorder_finished);
		assertEquals(2, pager.getCurrentItem());
		assertLines(my, GREY, GREY, ORANGE);
		// boxes encodes cb_1 to cb_4 as a string of 0s and 1s, so "0010" means only cb_3 is
		// checked for this finished order.
		assertEquals("0010", boxes((LineItemActivity) tap(my, finished, 1)));
		pager.beginFakeDrag();
		// A drag to the right by 60% of the pager width moves back one page, from 2 to 1.
		pager.fakeDragBy(pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		assertEquals(1, pager.getCurrentItem());
		assertLines(my, GREY, ORANGE, GREY);
		LineItemActivity d = (LineItemActivity) tap(my, ungo, 0);
		assertEquals("明珠大酒店 刘洋 13900000002 19人 2026-12-03 09 2027-01-04 08", text(d, R.id.tv_input_travelagency) + " "
				+ text(d, R.id.tv_input_contact) + " " + text(d, R.id.tv_phoneNum) + " " + text(d, R.id.tv_input_numOfpeople)
				+ " " + text(d, R.id.tv_input_dateOfOrder) + " " + text(d, R.id.tv_input_dateOfStart));
		assertEquals("0100", boxes(d));
		click(my, R.id.myorder_intent);
		assertEquals(0, pager.getCurrentItem());
		assertLines(my, ORANGE, GREY, GREY);
		// Row 1 of the intent list has only cb_1 checked.
		assertEquals("1000", boxes((LineItemActivity) tap(my, intent, 1)));

		// 后端里 1005 完成了：下拉后它从未行车移到已完成
		for (BackendServer.Order o : BackendServer.orders(1))
			if (o.id == 1005)
				o.state = 6;
		// Each tab is made current before its list is pulled. Both lists are pulled because the
		// order leaves one and joins the other.
		click(my, R.id.myorder_ungo);
		pull(ungo, 300);
		click(my, R.id.myorder_finished);
		pull(finished, 300);
		// ungo drops from 3 rows to 2 and finished grows from 2 to 3, with the moved order as its
		// last row.
		waitUntil(() -> ungo.getCount() == 2 && finished.getCount() == 3);
		assertEquals("南京国际旅行社 南京→泰州 33人 2027-01-03 08", row(ungo, 0));
		assertEquals("明珠大酒店 南京→盐城 19人 2027-01-04 08", row(finished, 2));
	}

	@Test
	public void pullUpLoadsEveryPageThenSaysNoData() {
		addOrders();
		MyOrderMainActivity my = open();
		ListView intent = list(my, IntentFragment.class), ungo = list(my, UngoFragment.class),
				finished = list(my, FinishedFragment.class);
		// ungo is only checked to be non-empty, because its first page is filtered from a page of
		// all orders.
		waitUntil(() -> intent.getCount() == 10 && finished.getCount() == 10 && ungo.getCount() > 0);
		// 全部订单 37 张共 4 页：待成交、已完成各 2 页，未行车从 4 页里筛出
		pullUpAll(intent, 1, "1");
		click(my, R.id.myorder_finished);
		pullUpAll(finished, 1, "6");
		click(my, R.id.myorder_ungo);
		pullUpAll(ungo, 3, "2345");
	}

	@Test
	public void aTapDuringAHeldPullOpensItsRowAndAnOfflinePullUpSkipsNoPage() throws InterruptedException {
		addOrders();
		MyOrderMainActivity my = open();
		// lists, tabs and states are parallel arrays indexed by the tab number i.
		ListView[] lists = { list(my, IntentFragment.class), list(my, UngoFragment.class), list(my, FinishedFragment.class) };
		waitUntil(() -> lists[0].getCount() == 10 && lists[1].getCount() > 0 && lists[2].getCount() == 10);
		int[] tabs = { R.id.myorder_intent, R.id.myorder_ungo, R.id.myorder_finished };
		String[] states = { "1", "2345", "6" };
		for (int i = 0; i < 3; i++) {
			ListView list = lists[i];
			click(my, tabs[i]);
			heldPullTapThenOfflinePullUp(my, list, R.id.tv_destination);
			// 有网再上拉，每页都加上
			pullUpAll(list, i == 1 ? 3 : 1, states[i]);
		}
	}

	@Test
	public void backOnTheScreenWithoutNetworkNoListShowsRows() {
		ActivityController<MyOrderMainActivity> c = Robolectric.buildActivity(MyOrderMainActivity.class,
				new Intent(loginAs(DRIVER), MyOrderMainActivity.class)).setup();
		ListView[] lists = { list(c.get(), IntentFragment.class), list(c.get(), UngoFragment.class),
				list(c.get(), FinishedFragment.class) };
		waitUntil(() -> lists[0].getCount() == 2 && lists[1].getCount() == 3 && lists[2].getCount() == 2);
		// 没网时回到这个界面：各页刷新出空表，旧行不再显示
		network(null);
		c.pause().resume();
		// Each list is checked in turn, first its adapter and then, after a short wait, its row
		// views.
		for (ListView list : lists) {
			waitUntil(() -> list.getAdapter().getCount() == 0);
			wait(50);
			assertEquals(0, list.getChildCount());
		}
	}

	/** 上拉 pages 次后，行是后端里这些状态的全部订单（新的在前，各一次）；再上拉提示没有数据 */
	private void pullUpAll(ListView list, int pages, String states) {
		AbPullToRefreshView pull = (AbPullToRefreshView) list.getParent();
		for (int i = 0; i < pages; i++) {
			pull(list, -300);
			// The footer returning to GONE is taken as the end of that page's load before the next
			// pull-up.
			waitUntil(() -> pull.getFooterView().getVisibility() == View.GONE);
		}
		assertEquals(destinations(states), column(list, R.id.tv_destination));
		pull(list, -300);
		assertEquals("没有数据", waitToast());
		// The extra pull-up leaves the row count unchanged.
		assertEquals(destinations(states).size(), list.getCount());
	}

	/** 司机 1 再添 30 张订单（状态 1、2、6 轮流，终点各不相同）：种子的 7 张不够一页 */
	static void addOrders() {
		// States cycle by i % 3. For example, i=0 gives id 2001 with state 1 and useacntid 5, and
		// i=2 gives id 2003 with state 6 and useacntid 7. That makes 10 orders of each state, each
		// with a destination built from its id, and 37 orders with the 7 seeded ones.
		for (int i = 0; i < 30; i++) {
			BackendServer.Order o = new BackendServer.Order();
			o.id = 2001 + i;
			o.useacntid = 5 + i % 3;
			o.servacntid = 1;
			o.state = new int[] { 1, 2, 6 }[i % 3];
			o.seating = 45;
			o.posstart = "南京";
			o.posdest = "站" + o.id;
			// All added orders share one timestamp; destinations orders them by id.
			o.timestart = o.dtorder = o.lastmodifytime = 1800000000000L;
			BackendServer.addOrder(o);
		}
	}

	/** 后端里司机 1 这些状态的订单终点，新的在前 */
	static List<String> destinations(String states) {
		List<BackendServer.Order> orders = BackendServer.orders(1);
		// Sorting by id, highest first, gives the newest-first order the lists are compared with.
		orders.sort((a, b) -> b.id - a.id);
		List<String> l = new ArrayList<String>();
		for (BackendServer.Order o : orders)
			if (states.contains("" + o.state))
				l.add(o.posdest);
		return l;
	}

	/** 列表每一行里 id 这个 TextView 的文字 */
	static List<String> column(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			l.add(row(list, i, id));
		return l;
	}

	private MyOrderMainActivity open() {
		return (MyOrderMainActivity) fromPersonTab(loginAs(DRIVER), R.id.myorderlayout);
	}

	private static ListView list(MyOrderMainActivity my, Class<?> cls) {
		// Fragments are matched by class in the support fragment manager. If none matches, the
		// test fails with the class as the message.
		for (Fragment f : my.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return (ListView) f.getView().findViewById(R.id.mListView);
		throw new AssertionError(cls);
	}

	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		// The seat count in tv_peopleNum already carries the "人" suffix, as the expected strings
		// show.
		return text(v, R.id.tv_travelAgency) + " " + text(v, R.id.tv_startPlace) + "→" + text(v, R.id.tv_destination)
				+ " " + text(v, R.id.tv_peopleNum) + " " + text(v, R.id.tv_startTime);
	}

	private static String boxes(LineItemActivity d) {
		String s = "";
		// The order of these ids fixes each box's position in the string.
		for (int id : new int[] { R.id.cb_1, R.id.cb_2, R.id.cb_3, R.id.cb_4 })
			s += ((CheckBox) d.findViewById(id)).isChecked() ? "1" : "0";
		return s;
	}

	private static void assertLines(MyOrderMainActivity my, int... colors) {
		int[] ids = { R.id.line_1, R.id.line_2, R.id.line_3 };
		for (int i = 0; i < 3; i++)
			assertEquals(colors[i], ((ColorDrawable) my.findViewById(ids[i]).getBackground()).getColor());
	}
}
