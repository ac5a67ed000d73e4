/*
 * Checks the driver's car list opened from the person tab. It covers the three listed cars with
 * seat count and years in use, deleting by long press and confirming in a dialog, a delete the
 * server refuses, pull-to-refresh keeping old rows until the reply comes, and an uncertified
 * driver being sent to real-name verification. Each delete is checked against BackendServer as
 * well as against the list. Years in use are computed from the current calendar year, so the
 * expected values hold whenever the tests run.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.example.server.BackendServer;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的车辆：列表、长按删除、添加车辆须已实名认证
 */
public class MyCarActivityTest extends AppTestBase {

	@Test
	public void carsAreListedOneIsDeletedAndAddOpensCarDetail() {
		MyCarActivity cars = openMyCars(DRIVER);
		ListView list = (ListView) cars.findViewById(R.id.mListView);
		// The rows arrive with a server reply, so the test waits for the count instead of
		// asserting at once.
		waitUntil(() -> list.getCount() == 3);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertRow(list, 0, "苏A34567", "19", year - 2023);
		assertRow(list, 1, "苏A23456", "33", year - 2021);
		assertRow(list, 2, "苏A12345", "45", year - 2019);

		// Deleting row 0 moves the former row 1 to the top. The backend then keeps two cars for
		// account 1, the second with car id 2.
		longPress(list, 0);
		dialog(cars).findViewById(R.id.bt_ok).performClick();
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertEquals(2, list.getCount());
		assertRow(list, 0, "苏A23456", "33", year - 2021);
		assertEquals(2, BackendServer.cars(1).size());
		assertEquals(2, BackendServer.cars(1).get(1).carid);

		click(cars, R.id.mycar_layout);
		assertTrue(next(cars) instanceof CarDetailActivity);
	}

	@Test
	public void deleteRefusedByTheServerKeepsTheRow() {
		MyCarActivity cars = openMyCars(DRIVER);
		ListView list = (ListView) cars.findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 3);
		// 车 1 在列表显示之后已转到另一位司机名下
		BackendServer.cars(1).get(0).acntid = 4;
		longPress(list, 2);
		dialog(cars).findViewById(R.id.bt_ok).performClick();
		assertTrue(ShadowToast.showedToast("车辆不存在"));
		assertEquals(3, list.getCount());
		assertRow(list, 2, "苏A12345", "45", Calendar.getInstance().get(Calendar.YEAR) - 2019);
		assertEquals(2, BackendServer.cars(4).size());
	}

	@Test
	public void pullDownKeepsTheShownRowsUntilTheReplyThenShowsTheServersCars() throws InterruptedException {
		MyCarActivity cars = openMyCars(DRIVER);
		ListView list = (ListView) cars.findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 3);
		BackendServer.cars(1).get(0).acntid = 4;
		// 服务器处理请求时持有这把锁：回复被扣住时，适配器仍是列表上次被告知的 3 行，列表照常重新排版
		synchronized (BackendServer.class) {
			// While the lock is held the pull has been sent but cannot be answered. After 300 ms
			// the adapter must still report the three old rows, and a forced relayout must not
			// disturb them.
			pull(list, 300);
			Thread.sleep(300);
			assertEquals(3, list.getAdapter().getCount());
			list.requestLayout();
			wait(50);
		}
		// Once the lock is released, the reply lists only the two cars still on account 1.
		waitUntil(() -> list.getCount() == 2);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertRow(list, 0, "苏A34567", "19", year - 2023);
		assertRow(list, 1, "苏A23456", "33", year - 2021);
	}

	@Test
	public void uncertifiedDriverIsSentToRealName() {
		MyCarActivity cars = openMyCars(NEW_DRIVER);
		click(cars, R.id.mycar_layout);
		dialog(cars).findViewById(R.id.btn_yes).performClick();
		assertTrue(next(cars) instanceof RealNameActivity);
	}

	/** 由启动器登录，进“我”，点“我的车辆” */
	private MyCarActivity openMyCars(String mobile) {
		// The cast fails the test if the person-tab entry opens any other screen.
		return (MyCarActivity) fromPersonTab(loginAs(mobile), R.id.mycarlayout);
	}

	/**
	 * Compares plate, seat count and years in use of row i. The years are compared as their
	 * decimal text.
	 */
	private static void assertRow(ListView list, int i, String plate, String seats, int years) {
		assertEquals(plate, row(list, i, R.id.licensePlate_item));
		assertEquals(seats, row(list, i, R.id.seat_item));
		assertEquals(String.valueOf(years), row(list, i, R.id.ues_time));
	}
}
