/*
 * Drives the home screen after a driver login and checks three parts of it: the newest-orders list
 * against BackendServer car data, the looping CycleViewPager banner with its timed page turns, dot
 * indicator and the WebActivity a click starts, and the two shortcut entries. Each test begins
 * with loginAs(DRIVER) and reads views straight from the returned busDock. The helpers page and
 * assertPage find the banner page on screen by its scroll position, then check its image and which
 * dot is highlighted.
 */
package com.example.busdock.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.busdock.AppTestBase;
import com.example.busdock.R;
import com.example.busdock.WebActivity;
import com.example.busdock.busDock;
import com.example.server.BackendServer;

import org.junit.Test;

/**
 * 首页 busDockFragment：最新订单、轮播广告、快捷入口
 */
public class busDockFragmentTest extends AppTestBase {

	@Test
	public void newOrdersShowPlateCompanyAndDate() {
		busDock main = loginAs(DRIVER);
		ListView list = (ListView) main.findViewById(R.id.busdocklist);
		// The adapter must hold exactly six orders for this driver; row 0 and row 4 are then
		// checked.
		assertEquals(6, list.getAdapter().getCount());
		// 最新的是赵海的订单 1008：车 4，客户 6
		View row = list.getAdapter().getView(0, null, list);
		// The plate is read from BackendServer rather than written into the test, so the check
		// follows the first car of cars(4).
		assertEquals(BackendServer.cars(4).get(0).carnumber, text(row, R.id.tv_carid));
		assertEquals("明珠大酒店", text(row, R.id.tv_hotel));
		assertEquals("2026-12-07", text(row, R.id.tv_time));
		// getCreatedFromResId compares the resource the row image was built from, since drawable
		// objects cannot be compared by value.
		assertEquals(R.drawable.bg_peoplenum,
				shadowOf(((ImageView) row.findViewById(R.id.busimage)).getDrawable()).getCreatedFromResId());
		assertEquals("西湖会展服务公司", text(list.getAdapter().getView(4, null, list), R.id.tv_hotel));
	}

	@Test
	public void bannerCyclesAndOpensItsPage() {
		busDock main = loginAs(DRIVER);
		CycleViewPager banner = (CycleViewPager) main.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		ViewPager pager = (ViewPager) banner.getView().findViewById(R.id.viewPager);
		ViewGroup dots = (ViewGroup) banner.getView().findViewById(R.id.layout_viewpager_indicator);
		assertEquals(4, pager.getAdapter().getCount());
		// Four adapter pages against two dots: the asserts below show the banners at items 1 and
		// 2, matching dots 0 and 1, with the other items used for wrapping.
		assertEquals(2, dots.getChildCount());
		assertPage(pager, dots, 1, R.drawable.banner, 0);
		// 每 4 秒翻一页，翻到末尾多放的那张时回到第一张
		wait(4000);
		assertPage(pager, dots, 2, R.drawable.banner2, 1);
		wait(4000);
		// Trace: item 1 (dot 0), after 4000 ms item 2 (dot 1), after 8000 ms item 1 again rather
		// than item 3.
		assertPage(pager, dots, 1, R.drawable.banner, 0);

		// Clicking the page on screen must send position 0, the banner index, not the pager item
		// 1.
		page(pager).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("position", -1));
		WebActivity web = (WebActivity) start(intent);
		assertEquals("详情", title(web));
		// The first banner has an address, and WebActivity loads it straight into its WebView.
		assertEquals("http://www.shuttle-portal.example", shadowOf((WebView) web.findViewById(R.id.show)).getLastLoadedUrl());
	}

	@Test
	public void bannerPageWithoutAddress() {
		busDock main = loginAs(DRIVER);
		CycleViewPager banner = (CycleViewPager) main.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		ViewPager pager = (ViewPager) banner.getView().findViewById(R.id.viewPager);
		// One turn moves to the second banner, which sends position 1 and has no address.
		wait(4000);
		page(pager).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("position", -1));
		WebActivity web = (WebActivity) start(intent);
		assertEquals("网址获取失败", waitToast());
		// Without an address the WebView is given the failure text as data instead of a URL, the
		// same text as the toast.
		assertEquals("网址获取失败", shadowOf((WebView) web.findViewById(R.id.show)).getLastLoadData().data);
	}

	@Test
	public void shortcutsOpenTheOrderTabAndAnnounceEvents() {
		busDock main = loginAs(DRIVER);
		click(main, R.id.layout_neworder);
		// The order shortcut must select item 2 of the main ViewPager and switch the title to
		// match.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
		assertEquals("接单列表", title(main));
		click(main, R.id.layout_event);
		// The event shortcut opens nothing and only shows a toast.
		assertEquals("敬请期待", waitToast());
	}

	/** 轮播当前显示的那一页 */
	private static ImageView page(ViewPager pager) {
		// After settle(pager), the page on screen is the child whose left edge equals the scroll
		// offset; child index is not used because it need not match the item index.
		settle(pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v.getLeft() == pager.getScrollX()) {
				return (ImageView) v;
			}
		}
		// Reached when no child lines up with the scroll offset.
		throw new AssertionError("没有当前页");
	}

	/**
	 * Checks one banner state: the pager item, the image resource of the page on screen, and that
	 * only the dot at index dot uses icon_point_pre while every other dot uses icon_point.
	 */
	private static void assertPage(ViewPager pager, ViewGroup dots, int item, int image, int dot) {
		assertEquals(item, pager.getCurrentItem());
		assertEquals(image, shadowOf(page(pager).getDrawable()).getCreatedFromResId());
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertEquals(i == dot ? R.drawable.icon_point_pre : R.drawable.icon_point,
					shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}
}
