/*
 * Publishes an empty car from the empty-car tab. The test picks a car from a popup, sets start and
 * end on four wheels (year, month, day, hour) and types the places. It then checks the record
 * BackendServer stores and, after a pull to refresh, the row on the tab. An uncertified driver is
 * sent to the real-name screen. Each empty field and a server refusal must toast and keep
 * EmptyActivity open.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ab.view.wheel.AbWheelView;
import com.example.busdock.fragment.EmptyFragment;
import com.example.server.BackendServer;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

/**
 * 发布空车：从空车列表的 fabu_layout 进入 EmptyActivity
 */
public class EmptyActivityTest extends AppTestBase {

	/**
	 * Set by openTab and shared by a test's helper calls; tab is the view of the EmptyFragment
	 * found on main.
	 */
	private busDock main;
	private View tab;

	/** 以 mobile 登录，切到空车列表 */
	private void openTab(String mobile) {
		main = loginAs(mobile);
		main.findViewById(R.id.id_indicator_two).performClick();
		// Scans all fragments; if more than one EmptyFragment exists, the last one found sets tab.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof EmptyFragment)
				tab = f.getView();
	}

	/** 点“发布空车”，进入 EmptyActivity */
	private EmptyActivity openPublish(String mobile) {
		openTab(mobile);
		tab.findViewById(R.id.fabu_layout).performClick();
		return (EmptyActivity) next(main);
	}

	/** 点开时间，在滚轮上选年、月、日、时，点确定 */
	private void pickTime(EmptyActivity a, int id, int year, int month, int day, int hour) {
		click(a, id);
		View wheels = dialog(a);
		((AbWheelView) wheels.findViewById(R.id.wheelView1)).setCurrentItem(year - 2015);
		((AbWheelView) wheels.findViewById(R.id.wheelView2)).setCurrentItem(month - 1);
		((AbWheelView) wheels.findViewById(R.id.wheelView3)).setCurrentItem(day - 1);
		((AbWheelView) wheels.findViewById(R.id.wheelView4)).setCurrentItem(hour);
		wheels.findViewById(R.id.okBtn).performClick();
		idle();
	}

	/** 点车牌号，在弹出的车辆列表里选第 i 辆 */
	private ListView pickCar(EmptyActivity a, int i) {
		click(a, R.id.layout_license);
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		ListView cars = (ListView) popup.getContentView().findViewById(R.id.licenseList);
		// A negative i only opens the popup so callers can count the cars it lists.
		if (i >= 0) {
			cars.performItemClick(null, i, 0);
			idle();
		}
		return cars;
	}

	@Test
	public void publishedEmptyCarIsListed() throws Exception {
		EmptyActivity a = openPublish(DRIVER);
		// The first of the account's three cars is preselected.
		assertEquals("苏A34567", text(a, R.id.tv_licensePlateNum));
		pickCar(a, 1);
		assertEquals("苏A23456", text(a, R.id.tv_licensePlateNum));
		assertEquals("33", text(a, R.id.seatsOfBus));
		pickTime(a, R.id.tv_dateOfStart, 2027, 2, 3, 9);
		pickTime(a, R.id.tv_dateOfEnd, 2027, 2, 4, 18);
		assertEquals("2027-2-3 9点", text(a, R.id.tv_dateOfStart));
		assertEquals("2027-2-4 18点", text(a, R.id.tv_dateOfEnd));
		setText(a, R.id.et_from, "南京");
		setText(a, R.id.et_to, "北京");
		click(a, R.id.tv_ok);
		assertEquals("发布成功", waitToast());
		assertTrue(a.isFinishing());

		List<BackendServer.EmptyCar> held = BackendServer.emptyCars(1);
		BackendServer.EmptyCar e = held.get(held.size() - 1);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH");
		// Account 1 had 13 empty cars, so the new one is the 14th and last.
		assertEquals(14, held.size());
		// Car id 2 comes from picking the second car, position 1.
		assertEquals(2, e.carid);
		assertEquals("南京", e.posstart);
		assertEquals("北京", e.posdest);
		assertEquals(f.parse("2027-02-03 09").getTime(), e.timestart);
		assertEquals(f.parse("2027-02-04 18").getTime(), e.timeend);

		// 回到空车列表下拉刷新：新车在第一页
		ListView list = (ListView) tab.findViewById(R.id.mListView);
		// 先等打开页签时的加载结束，不然下拉不起作用，列表也可能还是空的
		waitUntil(() -> list.getCount() == 10 && settled(list));
		pull(list, 300);
		// The new car is expected in row 9, the last row of the first page.
		waitUntil(() -> row(list, 9, R.id.empty_dateOfStart).equals("2027.02.03 09"));
		assertEquals("苏A23456", row(list, 9, R.id.empty_acntname));
		assertEquals("北京", row(list, 9, R.id.empty_to));
	}

	@Test
	public void uncertifiedDriverIsSentToRealName() {
		openTab(NEW_DRIVER);
		// 先关掉主界面一开始弹出的实名认证框
		dialog(main).findViewById(R.id.btn_no).performClick();
		idle();
		tab.findViewById(R.id.fabu_layout).performClick();
		idle();
		dialog(main).findViewById(R.id.btn_yes).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RealNameActivity.class.getName(), next.getComponent().getClassName());
		// Exactly one activity is started, the real-name screen, and not EmptyActivity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAndRefusalsKeepTheScreen() {
		// 已认证却没有车的司机：车牌号为空
		BackendServer.setAuthstatus("13800000003", 3);
		EmptyActivity a = openPublish("13800000003");
		click(a, R.id.layout_license);
		assertEquals("请添加车辆", waitToast());
		click(a, R.id.tv_ok);
		assertEquals("车牌号不能为空", waitToast());

		a = openPublish(DRIVER);
		click(a, R.id.tv_ok);
		assertEquals("出发地不能为空", waitToast());
		setText(a, R.id.et_from, "南京");
		click(a, R.id.tv_ok);
		assertEquals("目的地不能为空", waitToast());
		setText(a, R.id.et_to, "北京");
		click(a, R.id.tv_ok);
		assertEquals("起始时间不能为空", waitToast());
		pickTime(a, R.id.tv_dateOfStart, 2027, 2, 3, 9);
		click(a, R.id.tv_ok);
		assertEquals("结束时间不能为空", waitToast());
		pickTime(a, R.id.tv_dateOfEnd, 2027, 2, 4, 18);

		// 认证被撤回：服务器拒绝，界面留着，车辆仍可选
		BackendServer.setAuthstatus(DRIVER, 2);
		click(a, R.id.tv_ok);
		assertEquals("请先完成实名认证", waitToast());
		assertFalse(a.isFinishing());
		assertEquals(13, BackendServer.emptyCars(1).size());
		// Three cars are still listed after the refusal.
		assertEquals(3, pickCar(a, -1).getCount());
	}
}
