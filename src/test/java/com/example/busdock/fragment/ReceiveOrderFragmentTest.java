/*
 * Tests the main screen's order-receiving tab. Its three sub-lists are new orders (OrderFragment),
 * waiting (WaitFragment) and confirm (ConfirmFragment). The tests also cover the bid screen, the
 * read-only detail screen and a standalone OrderReceiveFragment. list() is the shared wait: it
 * finds a resumed fragment of the given class, takes its listView and waits until the adapter has
 * the requested row count and MyApplication.isTouch() is true, so each later step starts from a
 * finished load. held() and loads() drive one sub-tab through a held reply, or through offline,
 * refused and session-lost loads. The tests check the screens and also BackendServer's stored
 * bids, orders and needs.
 */
package com.example.busdock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;

import com.example.busdock.AppTestBase;
import com.example.busdock.Login;
import com.example.busdock.MyOrderMainActivity;
import com.example.busdock.OrderReceiveActivity;
import com.example.busdock.OrderReceiveActivity2;
import com.example.busdock.R;
import com.example.busdock.RealNameActivity;
import com.example.busdock.application.MyApplication;
import com.example.busdock.busDock;
import com.example.entity.ReceiveOrder;
import com.example.http.util.HttpClientUtil;
import com.example.server.BackendServer;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * 接单页签：新订单、待确认、确认订单三个列表，报价与确认
 */
public class ReceiveOrderFragmentTest extends AppTestBase {

	@Test
	public void aPullDownKeepsTheShownRowsUntilTheReply() throws InterruptedException {
		busDock main = orderTab(DRIVER);
		// The new-order list is awaited first, so the sub-tab clicks land after its load has
		// finished.
		list(main, OrderFragment.class, 10);
		held(main, R.id.btn_wait, WaitFragment.class);
		held(main, R.id.btn_suree, ConfirmFragment.class);
	}

	@Test
	public void offlineOrRefusedLoadsEndTheirSpinnersAndTheMissedPageComesLater() {
		busDock main = orderTab(DRIVER);
		list(main, OrderFragment.class, 10);
		click(main, R.id.btn_wait);
		// The waiting list starts with two rows.
		list(main, WaitFragment.class, 2);
		// After the failed loads, the final pull-up adds the second page, giving 11 new orders in
		// all.
		loads(main, R.id.btn_all, OrderFragment.class, 11);
		bidAll(false);
		// 13 is the 2 rows that were waiting before plus the 11 new orders, after bidAll(false).
		loads(main, R.id.btn_wait, WaitFragment.class, 13);
		// Each of the 11 needs from 101 to 111 is passed to BackendServer.choose, so the confirm
		// list expects its 2 rows plus 11, which is 13.
		for (int id = 101; id <= 111; id++) {
			BackendServer.choose(id, 1);
		}
		loads(main, R.id.btn_suree, ConfirmFragment.class, 13);
	}

	/** 下拉后回复被扣住时，适配器仍是原来的 2 行，列表照常排版，点行照常打开 */
	private void held(busDock main, int tab, Class<? extends Fragment> cls) throws InterruptedException {
		click(main, tab);
		ListView lv = list(main, cls, 2);
		// Holding BackendServer's lock delays the refresh reply until the block ends.
		synchronized (BackendServer.class) {
			pull(lv, 300);
			// The sleep gives the pull time to send its request and block on the server.
			Thread.sleep(300);
			// The adapter still has the two old rows, because a refresh must not empty it before
			// the reply arrives.
			assertEquals(2, lv.getAdapter().getCount());
			lv.requestLayout();
			wait(50);
			// 这时点一行，打开的是这一行的需求
			clickRow(lv, 0);
			assertNotNull(shadowOf(main).getNextStartedActivity().getSerializableExtra("receiveorder"));
		}
		// Once the lock is released the reply is handled, and the list must settle back at two
		// rows.
		list(main, cls, 2);
	}

	/**
	 * 断网时打开页签、下拉、上拉，会话丢失时上拉：加载框关掉，转圈收起；
	 * 联网、会话回来后上拉，补上第 2 页，共 rows 行
	 */
	private void loads(busDock main, int tab, Class<? extends Fragment> cls, int rows) {
		// network(null) goes offline and returns the current NetworkInfo, which is kept so the
		// connection can be restored.
		NetworkInfo net = network(null);
		click(main, tab);
		assertEquals("网络未连接无法查询接单信息", waitToast());
		// loading(main) must be false, meaning no loading dialog is left open after the offline
		// refusal.
		assertFalse(loading(main));
		ListView lv = list(main, cls, 0);
		AbPullToRefreshView pv = (AbPullToRefreshView) lv.getParent();
		pull(lv, 300);
		// An offline pull-down must hide the header spinner again.
		assertEquals(View.GONE, pv.getHeaderView().getVisibility());
		network(net);
		pull(lv, 300);
		// Back online, a pull-down loads the first page of ten.
		list(main, cls, 10);
		network(null);
		pull(lv, -300);
		assertEquals("网络未连接无法查询接单信息", waitToast());
		assertEquals(View.GONE, pv.getFooterView().getVisibility());
		network(net);
		// HttpClientUtil.init() gives the shared client; its cookies are copied, the jar is
		// cleared for a single pull-up without a session, and the cookies are then put back.
		CookieStore jar = ((AbstractHttpClient) HttpClientUtil.init()).getCookieStore();
		List<Cookie> session = jar.getCookies();
		jar.clear();
		pull(lv, -300);
		// Without a session the load fails, and the test only waits for the footer spinner to be
		// hidden.
		waitUntil(() -> pv.getFooterView().getVisibility() == View.GONE);
		for (Cookie c : session) {
			jar.addCookie(c);
		}
		pull(lv, -300);
		// With the session back, a pull-up adds the second page for a total of rows, so the pages
		// refused earlier were not skipped.
		list(main, cls, rows);
	}

	@Test
	public void bidOnAnOpenRequestMovesItToWaiting() {
		busDock main = orderTab(DRIVER);
		ListView open = list(main, OrderFragment.class, 10);
		// The first-page rows follow BackendServer's seeded requests; row 8 is the Hangzhou
		// request, need 103 by the bid check below.
		assertEquals("明珠大酒店", row(open, 0, R.id.tv_travelAgency));
		assertEquals("常州", row(open, 0, R.id.tv_destination));
		assertEquals("杭州", row(open, 8, R.id.tv_startPlace));
		OrderReceiveActivity bid = (OrderReceiveActivity) tap(main, open, 8);
		assertEquals("西湖会展服务公司", text(bid, R.id.conname));
		assertEquals("19人", text(bid, R.id.tv_seat_num));
		assertEquals("可议", text(bid, R.id.tv_price2));
		assertEquals("1200", text(bid, R.id.et_price));
		assertEquals("请选择车辆", text(bid, R.id.tv_orderreceive_car));
		// The relayout row opens a popup showing the trip information.
		click(bid, R.id.relayout);
		assertEquals("会议接送", text(popup().getContentView(), R.id.tv_detail));
		click(bid, R.id.tv_orderreceive_car);
		ListView cars = (ListView) popup().getContentView().findViewById(R.id.licenseList);
		// DRIVER has three cars to choose from.
		assertEquals(3, cars.getAdapter().getCount());
		clickRow(cars, 0);
		// The car label is filled in asynchronously, so the test waits for it.
		waitUntil(() -> text(bid, R.id.tv_orderreceive_car).equals("苏A34567"));
		setText(bid, R.id.et_price, "1300");
		click(bid, R.id.orderReceive);
		assertEquals("报价成功", waitToast());
		assertTrue(bid.isFinishing());
		BackendServer.Bid b = BackendServer.carNeed(103).bids.get(0);
		assertEquals(1, b.acntid);
		// carid 3 is the car picked at popup row 0, and seating 19 is the request's seat count.
		assertEquals(3, b.carid);
		assertEquals(19, b.seating);
		assertEquals("1300", b.price);
		click(main, R.id.btn_wait);
		// The waiting list grows from 2 to 3, with the new bid last.
		ListView waiting = list(main, WaitFragment.class, 3);
		assertEquals("杭州", row(waiting, 2, R.id.tv_w_startPlace));
		click(main, R.id.btn_all);
		ListView open2 = list(main, OrderFragment.class, 10);
		// Row 8 now holds a Shanghai request, so the request that got a bid has left the new-order
		// list.
		assertEquals("上海", row(open2, 8, R.id.tv_startPlace));
	}

	@Test
	public void waitingRequestShowsReadOnlyDetails() {
		busDock main = orderTab(DRIVER);
		list(main, OrderFragment.class, 10);
		click(main, R.id.btn_wait);
		ListView waiting = list(main, WaitFragment.class, 2);
		assertEquals("西湖会展服务公司", row(waiting, 0, R.id.tv_w_hotelName));
		OrderReceiveActivity2 detail = (OrderReceiveActivity2) tap(main, waiting, 0);
		assertEquals("杭州", text(detail, R.id.tv_x_from));
		assertEquals("上海", text(detail, R.id.tv_x_to));
		assertEquals("2027-01-21", text(detail, R.id.tv_x_start_time));
		assertEquals("33人", text(detail, R.id.tv_x_seat_num));
		assertEquals("(单程)", text(detail, R.id.tv_x_seatType));
		assertEquals("2000", text(detail, R.id.tv_x_price1));
		// A request with no trip text shows this fallback in the detail screen.
		assertEquals("无行程信息", text(detail, R.id.x_extrainfo));
	}

	@Test
	public void confirmingAChosenRequestOpensMyOrdersWithTheNewOrder() {
		busDock main = orderTab(DRIVER);
		list(main, OrderFragment.class, 10);
		click(main, R.id.btn_suree);
		ListView sure = list(main, ConfirmFragment.class, 2);
		assertEquals("南京国际旅行社", row(sure, 0, R.id.tv_c_hotelName));
		// Tapping the row body opens the read-only detail for that row, here need 301.
		clickRow(sure, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderReceiveActivity2.class.getName(), detail.getComponent().getClassName());
		assertEquals("301", ((ReceiveOrder) detail.getSerializableExtra("receiveorder")).getCarneedinginfoId());
		// getView builds row 0, need 302, so its confirm button can be pressed without a real
		// touch.
		sure.getAdapter().getView(0, null, sure).findViewById(R.id.btn_confirmm).performClick();
		assertEquals("订单已确认", waitToast());
		MyOrderMainActivity orders = (MyOrderMainActivity) next(main);
		List<BackendServer.Order> mine = BackendServer.orders(1);
		BackendServer.Order o = mine.get(mine.size() - 1);
		assertEquals(302, o.carneedid);
		// The new order is the last one for acntid 1, with state 2 and car 3.
		assertEquals(2, o.state);
		assertEquals(3, o.carid);
		assertTrue(BackendServer.carNeed(302).closed);
		click(orders, R.id.myorder_ungo);
		ListView[] ungo = new ListView[1];
		// The Ungo fragment may appear later, so it is searched for on every poll until its
		// adapter has rows.
		waitUntil(() -> {
			for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
				if (f instanceof UngoFragment && f.getView() != null) {
					ungo[0] = (ListView) f.getView().findViewById(R.id.mListView);
				}
			}
			return ungo[0] != null && ungo[0].getAdapter() != null && ungo[0].getAdapter().getCount() > 0;
		});
		assertEquals("杭州", row(ungo[0], 0, R.id.tv_destination));
		assertEquals("南京国际旅行社", row(ungo[0], 0, R.id.tv_travelAgency));
	}

	@Test
	public void afterAScreenFromTheMeTabAPullDownLeavesTheSubTabsAnswering() {
		busDock main = orderTab(DRIVER);
		list(main, OrderFragment.class, 10);
		// Opening and finishing My Profile from the Me tab takes the main screen away and back
		// before the pull.
		fromPersonTab(main, R.id.myprofilelayout).finish();
		click(main, R.id.id_indicator_three);
		pull(list(main, OrderFragment.class, 10), 300);
		list(main, OrderFragment.class, 10);
		click(main, R.id.btn_wait);
		// The waiting sub-tab must still load after that pull.
		assertEquals("西湖会展服务公司", row(list(main, WaitFragment.class, 2), 0, R.id.tv_w_hotelName));
	}

	@Test
	public void uncertifiedDriverGetsTheRealNameDialogInsteadOfTheBid() {
		busDock main = orderTab(NEW_DRIVER);
		// Dismisses the reminder shown at login before the row is tapped.
		realNameDialog().findViewById(R.id.btn_no).performClick();
		ListView open = list(main, OrderFragment.class, 10);
		clickRow(open, 0);
		Dialog dialog = realNameDialog();
		// peek shows the row tap started nothing; the reminder dialog appears instead of the bid
		// screen.
		assertNull(shadowOf(main).peekNextStartedActivity());
		dialog.findViewById(R.id.btn_yes).performClick();
		assertEquals(RealNameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(realNameDialog());
	}

	@Test
	public void bidWithoutACarIsRefusedAndAFixedPriceIsLocked() {
		// authstatus 3 lets NEW_DRIVER reach the bid screen, where no car is available.
		BackendServer.setAuthstatus(NEW_DRIVER, 3);
		busDock main = orderTab(NEW_DRIVER);
		ListView open = list(main, OrderFragment.class, 10);
		OrderReceiveActivity bid = (OrderReceiveActivity) tap(main, open, 0);
		assertEquals("暂无车辆", text(bid, R.id.tv_orderreceive_car));
		assertEquals("一口价", text(bid, R.id.tv_price2));
		assertEquals("2000", text(bid, R.id.et_price));
		// A fixed-price request shows its price in a disabled field.
		assertFalse(bid.findViewById(R.id.et_price).isEnabled());
		click(bid, R.id.orderReceive);
		assertEquals("请选择车辆", waitToast());
		assertFalse(bid.isFinishing());
		// The single bid on need 202 was there before, so the refused bid added none.
		assertEquals(1, BackendServer.carNeed(202).bids.size());
	}

	@Test
	public void confirmRefusedByTheServerStaysOnTheList() {
		busDock main = orderTab(DRIVER);
		list(main, OrderFragment.class, 10);
		click(main, R.id.btn_suree);
		ListView sure = list(main, ConfirmFragment.class, 2);
		// 客户在此期间撤回了需求
		BackendServer.carNeed(302).closed = true;
		// Need 302 was closed on the server after the list loaded, so confirming its row must
		// fail.
		sure.getAdapter().getView(0, null, sure).findViewById(R.id.btn_confirmm).performClick();
		assertEquals("该需求不能确认", waitToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Seven orders for acntid 1 means no order was added.
		assertEquals(7, BackendServer.orders(1).size());
	}

	private busDock orderTab(String mobile) {
		busDock main = loginAs(mobile);
		click(main, R.id.id_indicator_three);
		return main;
	}

	/** 等页签的列表出现 rows 行、加载结束，返回它 */
	private ListView list(busDock main, Class<? extends Fragment> cls, int rows) {
		MyApplication app = (MyApplication) main.getApplication();
		ListView[] found = new ListView[1];
		waitUntil(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// Only a resumed fragment with a view counts, which skips fragments left from tab
				// switches or recreation; the last match wins.
				if (cls.isInstance(f) && f.isResumed() && f.getView() != null) {
					found[0] = (ListView) f.getView().findViewById(R.id.listView);
				}
			}
			// isTouch() is read as the app's sign that a load has ended.
			return found[0] != null && found[0].getAdapter().getCount() == rows && app.isTouch();
		});
		return found[0];
	}

	@Test
	public void bidScreenCarRowsFollowTheCarListAndTripInfoOfflineOnlyWarns() {
		busDock main = orderTab(DRIVER);
		OrderReceiveActivity bid = (OrderReceiveActivity) tap(main, list(main, OrderFragment.class, 10), 8);
		// The detail screen is started from the same intent, so both screens hold the same
		// request.
		OrderReceiveActivity2 detail = (OrderReceiveActivity2) start(new Intent(bid.getIntent()).setClass(context(), OrderReceiveActivity2.class));
		click(bid, R.id.tv_orderreceive_car);
		clickRow((ListView) popup().getContentView().findViewById(R.id.licenseList), 0);
		// 苏A34567 其间从这位司机的车辆里删去
		BackendServer.cars(1).get(2).acntid = 4;
		// The car popup is reopened after the change and must rebuild from the server: two rows,
		// with 苏A23456 first.
		click(bid, R.id.tv_orderreceive_car);
		ListView cars = (ListView) popup().getContentView().findViewById(R.id.licenseList);
		assertEquals(2, cars.getAdapter().getCount());
		assertEquals("苏A23456", row(cars, 0, R.id.tv_empty_license));
		clickRow(cars, 1);
		waitUntil(() -> text(bid, R.id.tv_orderreceive_car).equals("苏A12345"));
		network(null);
		click(bid, R.id.relayout);
		// Offline, the trip-info rows only show this toast on both screens.
		assertEquals("无网络连接", waitToast());
		click(detail, R.id.relayout2);
		assertEquals("无网络连接", waitToast());
	}

	@Test
	public void recreatedOrderTabHoldsOneNewOrderList() {
		// A saved mobile and password make Login sign in by itself, so the test waits for the
		// intent it starts.
		context().getSharedPreferences("myShare", 0).edit().putString("mobile", DRIVER).putString("password", PASSWORD).commit();
		Login login = launch();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// buildActivity keeps a controller so that the same busDock can be recreated.
		ActivityController<busDock> c = Robolectric.buildActivity(busDock.class, shadowOf(login).getNextStartedActivity()).setup();
		click(c.get(), R.id.id_indicator_three);
		list(c.get(), OrderFragment.class, 10);
		// 转屏，界面重建
		c.recreate();
		// Takes the new busDock instance that replaced the old one.
		busDock main = c.get();
		// 重建后的新订单列表加载完、isTouch() 回到 true 之前，点子页签不起作用
		list(main, OrderFragment.class, 10);
		int lists = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderFragment && f.isAdded()) {
				lists++;
			}
		}
		// Exactly one added OrderFragment must exist after recreation, not a restored one
		// alongside a new one.
		assertEquals(1, lists);
		click(main, R.id.btn_wait);
		assertEquals("西湖会展服务公司", row(list(main, WaitFragment.class, 2), 0, R.id.tv_w_hotelName));
	}

	@Test
	public void orderReceiveFragmentShowsFiltersAndPagesItsOrders() {
		busDock main = loginAs(DRIVER);
		// The standalone fragment is added over the main screen's content.
		OrderReceiveFragment f = new OrderReceiveFragment();
		ListView open = receiveList(main, f);
		assertEquals("常州", row(open, 0, R.id.tv_destination));
		// 20座：11 到 20 人的需求
		main.getTitleBar().findViewById(R.id.iv_seatNum).performClick();
		// Picking popup row 0 leaves four requests from the first page, with need 103 from
		// Hangzhou last.
		clickRow((ListView) popup().getContentView().findViewById(R.id.seatNumList), 0);
		ListView shown = (ListView) f.getView().findViewById(R.id.listView);
		assertEquals(4, shown.getCount());
		assertEquals("杭州", row(shown, 3, R.id.tv_startPlace));
		clickRow(shown, 3);
		assertEquals("103", ((ReceiveOrder) shadowOf(main).getNextStartedActivity().getSerializableExtra("receiveorder")).getCarneedinginfoId());
		pull(shown, 300);
		// A pull-down brings back a ten-row page.
		waitUntil(() -> shown.getCount() == 10);
		// 断网时下拉、上拉：转圈都收起，页码不动
		NetworkInfo wifi = network(null);
		pull(shown, 300);
		pull(shown, -300);
		// Right after both offline pulls, settled() must report both spinners closed.
		assertTrue(settled(shown));
		network(wifi);
		pull(shown, -300);
		// Back online, one pull-up adds a single row for 11 in all, so the offline pull-up did not
		// move the page number.
		waitUntil(() -> shown.getCount() == 11);
		assertEquals("上海", row(shown, 10, R.id.tv_destination));
	}

	/** 把 OrderReceiveFragment 放上主界面，等它的列表出现第一页 10 行 */
	private ListView receiveList(busDock main, OrderReceiveFragment f) {
		// commit runs later, so the caller waits for the view and its first ten rows.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		waitUntil(() -> f.getView() != null && ((ListView) f.getView().findViewById(R.id.listView)).getCount() == 10);
		return (ListView) f.getView().findViewById(R.id.listView);
	}

}
