/*
 * Exercises EmptyListActivity, which pages empty cars in pages of ten: load more, running out of
 * data, refresh, and long-press delete. Deletes must remove the row the user pressed, even on a
 * page loaded after an earlier delete. Going offline or losing ownership of the car must leave the
 * rows as they were.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.example.server.BackendServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * 空车列表旧界面 EmptyListActivity
 */
public class EmptyListActivityTest extends AppTestBase {

	private EmptyListActivity screen;
	private ListView list;

	/** 以司机登录，打开空车列表，等第一页十行 */
	private void open() {
		loginAs(DRIVER);
		screen = (EmptyListActivity) start(new Intent(context(), EmptyListActivity.class));
		list = (ListView) screen.findViewById(R.id.mListView);
		// Logs in first so the list loads for account 1.
		waitUntil(() -> list.getCount() == 10);
	}

	@Test
	public void listsRefreshesLoadsMoreAndDeletes() {
		open();
		// 行按服务器的顺序：最新的 13 号在前
		assertRow(0, "苏A12345", "南京", "徐州", "2027-01-17 08", "2027-01-17 18", "45");
		pull(list, -300);
		// Thirteen seed cars give a first page of 10 and a second page of 3.
		waitUntil(() -> list.getCount() == 13);
		assertRow(12, "苏A12345", "南京", "上海", "2027-01-05 08", "2027-01-05 18", "45");
		pull(list, -300);
		assertEquals("没有数据了", waitToast());
		pull(list, 300);
		// A refresh drops the loaded second page and goes back to 10 rows.
		waitUntil(() -> list.getCount() == 10);

		longPress(list, 0);
		// right_btn in the confirm dialog carries out the delete.
		dialog(screen).findViewById(R.id.right_btn).performClick();
		idle();
		assertTrue(waitToast().contains("删除成功"));
		assertEquals(9, list.getCount());
		assertEquals(12, BackendServer.emptyCars(1).size());
		for (BackendServer.EmptyCar e : BackendServer.emptyCars(1))
			assertTrue(e.emptycarinfoid != 13);
		assertEquals("2027-01-16 08", row(list, 0, R.id.dateOfStart));
	}

	@Test
	public void afterADeleteLoadMoreRowsDeleteTheirOwnRecords() {
		open();
		longPress(list, 0);
		dialog(screen).findViewById(R.id.right_btn).performClick();
		waitToast();
		pull(list, -300);
		waitUntil(() -> list.getCount() > 9);
		// 服务器上第二页现在只剩两条，两条都显示
		assertEquals(11, list.getCount());
		// 删第 9 行，服务器上删掉的正是它显示的那条
		String shown = row(list, 9, R.id.dateOfStart);
		longPress(list, 9);
		dialog(screen).findViewById(R.id.right_btn).performClick();
		waitToast();
		assertEquals(11, BackendServer.emptyCars(1).size());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH");
		for (BackendServer.EmptyCar e : BackendServer.emptyCars(1))
			assertNotEquals(shown, f.format(new Date(e.timestart)));
	}

	@Test
	public void offlineOrRefusedDeleteKeepsTheRow() {
		open();
		NetworkInfo wifi = network(null);
		// Offline, the delete attempt must toast and keep all ten rows.
		longPress(list, 0);
		dialog(screen).findViewById(R.id.right_btn).performClick();
		assertEquals("无网络连接", waitToast());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("2027-01-17 08", row(list, 0, R.id.dateOfStart));
		// 服务器拒绝（空车已不在这个账号名下）
		network(wifi);
		for (BackendServer.EmptyCar e : BackendServer.emptyCars(1))
			e.acntid = 2;
		longPress(list, 0);
		dialog(screen).findViewById(R.id.right_btn).performClick();
		idle();
		// The server refuses because the records now belong to account 2, and the row count stays
		// at 10.
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void refreshWithNoEmptyCarsLeftShowsNoRows() {
		open();
		noEmptyCarsLeftThenPull(list);
	}

	private void assertRow(int i, String plate, String from, String to, String start, String end, String seats) {
		assertEquals(plate, row(list, i, R.id.tv_numOfBus));
		assertEquals(from, row(list, i, R.id.tv_from));
		assertEquals(to, row(list, i, R.id.tv_to));
		assertEquals(start, row(list, i, R.id.dateOfStart));
		assertEquals(end, row(list, i, R.id.dateOfend));
		assertEquals(seats, row(list, i, R.id.tv_countOfSeat));
	}
}
