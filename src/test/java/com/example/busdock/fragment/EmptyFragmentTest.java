/*
 * Tests the empty-car list on the main screen's second tab for DRIVER, comparing it with
 * BackendServer's empty cars for acntid 1. openTab() logs in, switches tabs, finds the list inside
 * the EmptyFragment's view and waits for a first page of ten rows. It also sets the main and list
 * fields that every test then uses. The tests cover paging with pull-down refresh and pull-up
 * load-more, opening a row's detail, long-press delete and a refused delete. One test taps a row
 * while a refresh reply is held back by locking BackendServer.
 */
package com.example.busdock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.example.busdock.AppTestBase;
import com.example.busdock.EmptyCarDetailActivity;
import com.example.busdock.R;
import com.example.busdock.busDock;
import com.example.http.util.HttpClientUtil;
import com.example.server.BackendServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

/**
 * 主界面第二个标签：空车列表
 */
public class EmptyFragmentTest extends AppTestBase {

	/**
	 * Set by openTab(), which every test calls first.
	 */
	private busDock main;
	private ListView list;

	/** 以司机登录，切到空车列表，等第一页十行 */
	private void openTab() {
		main = loginAs(DRIVER);
		main.findViewById(R.id.id_indicator_two).performClick();
		View tab = null;
		// The fragment is picked by type from all those the manager holds; the loop keeps the last
		// match.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof EmptyFragment)
				tab = f.getView();
		list = (ListView) tab.findViewById(R.id.mListView);
		// Ten rows is the size of the first page.
		waitUntil(() -> list.getCount() == 10);
	}

	@Test
	public void pagesShowEveryEmptyCarOnce() {
		openTab();
		// 每页倒序显示：第一页从 4 号（1 月 8 日出发）起
		assertEquals("苏A12345", row(list, 0, R.id.empty_acntname));
		assertEquals("上海", row(list, 0, R.id.empty_from));
		assertEquals("南京", row(list, 0, R.id.empty_to));
		assertEquals("2027.01.08 08", row(list, 0, R.id.empty_dateOfStart));
		assertEquals("2027.01.08 18", row(list, 0, R.id.empty_dateOfend));
		assertEquals("45人", row(list, 0, R.id.empty_seatnum));
		assertEquals(DRIVER, row(list, 0, R.id.empty_phone));
		// A negative pull drags upward and loads the next page; reaching 13 rows means the second
		// page held three cars.
		pull(list, -300);
		waitUntil(() -> list.getCount() == 13);
		pull(list, -300);
		// A third pull finds nothing more and only shows the toast.
		assertEquals("没有数据了", waitToast());
		// 每条空车恰好一行（按出发时间认行；加载更多的一页用 - 分隔日期）
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++)
			assertTrue(shown.add(row(list, i, R.id.empty_dateOfStart).replace('.', '-')));
		// Formatting every stored start time as yyyy-MM-dd HH builds the set the rows must equal,
		// so no car is missing and none appears twice.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH");
		Set<String> held = new HashSet<String>();
		for (BackendServer.EmptyCar e : BackendServer.emptyCars(1))
			held.add(f.format(new Date(e.timestart)));
		assertEquals(held, shown);
		// A positive pull refreshes back to one ten-row page, again starting with the January 8
		// car.
		pull(list, 300);
		waitUntil(() -> list.getCount() == 10);
		assertEquals("2027.01.08 08", row(list, 0, R.id.empty_dateOfStart));
	}

	@Test
	public void rowTapShowsTheDetail() {
		openTab();
		// Row 1 is the January 9 car from Hangzhou.
		list.performItemClick(null, 1, 0);
		EmptyCarDetailActivity detail = (EmptyCarDetailActivity) next(main);
		assertEquals("苏A23456", text(detail, R.id.ed_carnumber));
		assertEquals("33人", text(detail, R.id.ed_seat_num));
		assertEquals("杭州", text(detail, R.id.ed_from));
		assertEquals("南京", text(detail, R.id.ed_to));
		assertEquals("2027-01-09", text(detail, R.id.ed_start_time));
		assertEquals("2027-01-09", text(detail, R.id.ed_end_time));
		assertEquals("王建国", text(detail, R.id.ed_name));
		assertEquals(DRIVER, text(detail, R.id.ed_phone));
	}

	@Test
	public void longPressDeletesTheEmptyCar() {
		openTab();
		// Long-pressing row 0, car 4, and confirming leaves nine rows, with the January 9 car now
		// first.
		longPress(list, 0);
		dialog(main).findViewById(R.id.right_btn).performClick();
		idle();
		assertEquals(9, list.getCount());
		assertEquals("2027.01.09 08", row(list, 0, R.id.empty_dateOfStart));
		// ids() reads BackendServer directly, so this checks that the server lost car 4 and not
		// only the adapter.
		assertFalse(ids().contains(4));
		pull(list, 300);
		// A refresh refills the first page to ten rows, now starting at the January 7 car.
		waitUntil(() -> list.getCount() == 10 && row(list, 0, R.id.empty_dateOfStart).equals("2027.01.07 08"));
	}

	@Test
	public void afterADeleteLoadMoreRowsOpenTheirOwnRecords() {
		openTab();
		longPress(list, 0);
		dialog(main).findViewById(R.id.right_btn).performClick();
		idle();
		pull(list, -300);
		waitUntil(() -> list.getCount() > 9);
		// 第 9 行打开的就是它显示的那条
		// 服务器上第二页现在只剩两条，两条都显示
		assertEquals(11, list.getCount());
		// Row 9 is the first row added by load-more, and its detail must match the from, to and
		// day that the row itself shows.
		list.performItemClick(null, 9, 0);
		EmptyCarDetailActivity detail = (EmptyCarDetailActivity) next(main);
		assertEquals(row(list, 9, R.id.empty_from), text(detail, R.id.ed_from));
		assertEquals(row(list, 9, R.id.empty_to), text(detail, R.id.ed_to));
		// The first ten characters of a load-more row's date are the day in the same dashed form
		// the detail screen uses.
		assertEquals(row(list, 9, R.id.empty_dateOfStart).substring(0, 10), text(detail, R.id.ed_start_time));
	}

	@Test
	public void aRowTappedWhileARefreshRunsOpensItsRecord() {
		openTab();
		// 服务器处理请求时持有这把锁：下拉刷新的回复被扣住时点第 1 行
		synchronized (BackendServer.class) {
			// The refresh reply cannot be handled until this block ends, so the tap below acts on
			// the rows from before the refresh.
			pull(list, 300);
			list.performItemClick(null, 1, 0);
		}
		// The detail is read after the lock is released.
		EmptyCarDetailActivity detail = (EmptyCarDetailActivity) next(main);
		assertEquals("杭州", text(detail, R.id.ed_from));
		assertEquals("2027-01-09", text(detail, R.id.ed_start_time));
	}

	@Test
	public void refreshWithNoEmptyCarsLeftShowsNoRows() {
		openTab();
		noEmptyCarsLeftThenPull(list);
	}

	@Test
	public void refusedDeleteKeepsTheRow() throws Exception {
		openTab();
		// 别处（另一台设备）先删了第一行的 4 号
		JSONObject body = new JSONObject().put("emptycarinfoid", 4);
		// Status 0 shows that this first delete of car 4 succeeded, so the app's later delete of
		// the same row is refused.
		assertEquals(0, HttpClientUtil.post("http://www.server.example/car/delemptycarinfo", body, main).getInt("status"));
		longPress(list, 0);
		dialog(main).findViewById(R.id.right_btn).performClick();
		idle();
		// The row stays: ten rows with car 4 still first, while the server now holds 12 cars, the
		// 13 shown earlier minus car 4.
		assertEquals(10, list.getCount());
		assertEquals("2027.01.08 08", row(list, 0, R.id.empty_dateOfStart));
		assertEquals(12, ids().size());
	}

	/**
	 * Collects the ids of acntid 1's empty cars as BackendServer holds them.
	 */
	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<Integer>();
		for (BackendServer.EmptyCar e : BackendServer.emptyCars(1))
			ids.add(e.emptycarinfoid);
		return ids;
	}
}
