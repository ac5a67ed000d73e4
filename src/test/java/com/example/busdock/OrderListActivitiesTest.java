/*
 * Covers three older order lists, OrderReceiveListActivity, OrderWaitListActivity and
 * OrderConfirmListActivity, which open one another through buttons and pass a ReceiveOrder extra
 * to OrderReceiveActivity. The tests check seat filtering through a popup, confirming an order on
 * the backend, behaviour with no network, and recovery when a page request or a follow-up query
 * gets no reply. Failures are staged by appending "/none" to each activity's public URL field, set
 * directly or through reflection, and by holding the BackendServer class lock to delay replies.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.example.entity.ReceiveOrder;
import com.example.server.BackendServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 旧的接单列表界面：新订单（座位筛选）、待确认、确认订单，互相打开
 */
public class OrderListActivitiesTest extends AppTestBase {

	@Test
	public void listsFilterConfirmAndStartEachOther() {
		loginAs(DRIVER);
		OrderReceiveListActivity open = (OrderReceiveListActivity) start(new Intent(context(), OrderReceiveListActivity.class));
		// The first page holds 10 rows.
		ListView rows = rows(open, R.id.listView, 10);
		assertEquals("常州", row(rows, 0, R.id.tv_destination));
		click(open, R.id.iv_seatNum);
		// Picking the first entry of the seat popup cuts the list to 4 rows.
		clickRow((ListView) popup().getContentView().findViewById(R.id.seatNumList), 0);
		ListView filtered = rows(open, R.id.listView, 4);
		assertEquals("上海", row(filtered, 1, R.id.tv_destination));
		clickRow(filtered, 1);
		Intent bid = shadowOf(open).getNextStartedActivity();
		assertEquals(OrderReceiveActivity.class.getName(), bid.getComponent().getClassName());
		// The started intent carries the ReceiveOrder of filtered row 1, whose id is "108".
		assertEquals("108", ((ReceiveOrder) bid.getSerializableExtra("receiveorder")).getCarneedinginfoId());

		click(open, R.id.btn_wait);
		OrderWaitListActivity wait = (OrderWaitListActivity) next(open);
		assertEquals("杭州", row(rows(wait, R.id.lv_confirmAndWait, 2), 0, R.id.tv_w_startPlace));
		click(wait, R.id.btn_all2);
		assertEquals(OrderReceiveListActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
		click(wait, R.id.btn_suree2);
		OrderConfirmListActivity sure = (OrderConfirmListActivity) next(wait);
		ListView chosen = rows(sure, R.id.lv_confirmAndWait, 2);
		assertEquals("南京国际旅行社", row(chosen, 0, R.id.tv_c_hotelName));
		// The confirm button is clicked on a freshly built row view. The list then drops to one
		// row.
		chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.btn_confirmm).performClick();
		assertEquals("订单已确认", waitToast());
		assertEquals("上海", row(rows(sure, R.id.lv_confirmAndWait, 1), 0, R.id.tv_c_startPlace));
		List<BackendServer.Order> mine = BackendServer.orders(1);
		// The driver's last backend order is the one just confirmed.
		assertEquals(302, mine.get(mine.size() - 1).carneedid);
		click(sure, R.id.btn_wait2);
		assertEquals(OrderWaitListActivity.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
		// The first list is still usable: its btn_suree starts the confirm list.
		click(open, R.id.btn_suree);
		assertEquals(OrderConfirmListActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineListsCloseTheirSpinnersAndKeepTheirPage() {
		loginAs(DRIVER);
		// The receive list pages to 11 rows. bidAll runs before each later list, which then pages
		// to 13.
		offline(OrderReceiveListActivity.class, R.id.listView, 11);
		bidAll(false);
		offline(OrderWaitListActivity.class, R.id.lv_confirmAndWait, 13);
		bidAll(true);
		offline(OrderConfirmListActivity.class, R.id.lv_confirmAndWait, 13);
	}

	@Test
	public void listsSurviveServerFailures() throws Exception {
		loginAs(DRIVER);
		Activity open = start(new Intent(context(), OrderReceiveListActivity.class));
		pageFails(open, rows(open, R.id.listView, 10), 11, R.id.tv_destination, "上海");
		bidAll(false);
		Activity wait = start(new Intent(context(), OrderWaitListActivity.class));
		ListView list = rows(wait, R.id.lv_confirmAndWait, 10);
		assertEquals("202", tapWhileRefreshing(wait, list));
		pageFails(wait, list, 13, R.id.tv_w_startPlace, "杭州");
		bidAll(true);
		OrderConfirmListActivity sure = (OrderConfirmListActivity) start(new Intent(context(), OrderConfirmListActivity.class));
		ListView chosen = rows(sure, R.id.lv_confirmAndWait, 10);
		assertEquals("302", tapWhileRefreshing(sure, chosen));
		pageFails(sure, chosen, 13, R.id.tv_c_startPlace, "杭州");
		// 刷新没有回答：提示断开，列表清空
		ShadowToast.reset();
		// URL is public, so the refresh can be pointed at a path that gives no reply.
		sure.URL += "/none";
		pull(chosen, 300);
		assertEquals("服务器断开连接", waitToast());
		rows(sure, R.id.lv_confirmAndWait, 0);
	}

	/**
	 * 第 2 页先是没有回答：页码退回；再上拉读到了，账号查询却没有回答：这一页照样显示，共 all 行，第 10 行的 id 显示 text
	 */
	private void pageFails(Activity a, ListView list, int all, int id, String text) throws Exception {
		// getField finds public fields only, so each activity's URL must be public.
		Field field = a.getClass().getField("URL");
		String url = (String) field.get(a);
		field.set(a, url + "/none");
		pull(list, -300);
		// The test waits for the list to settle after the failed pull-up before restoring the URL.
		waitUntil(() -> settled(list));
		field.set(a, url);
		// The page request goes out with the working URL while replies are held. The URL is broken
		// again before the lock is released, so requests sent after that, such as the account
		// query, get no reply.
		synchronized (BackendServer.class) {
			pull(list, -300);
			Thread.sleep(300);
			field.set(a, url + "/none");
		}
		waitUntil(() -> list.getAdapter().getCount() == all);
		// Row 10, the first row of page 2, shows the expected text, so the page was added despite
		// the failed query.
		assertEquals(text, row(list, 10, id));
		// Restores the URL for the steps that follow.
		field.set(a, url);
	}

	/** 回复扣住时下拉刷新，点第 0 行：返回打开的订单号 */
	private String tapWhileRefreshing(Activity a, ListView list) {
		synchronized (BackendServer.class) {
			pull(list, 300);
			// The row is tapped while the refresh reply is held, so the click uses the rows shown
			// at that moment.
			clickRow(list, 0);
		}
		waitUntil(() -> settled(list));
		// Returns the id from the ReceiveOrder extra of the started activity.
		return ((ReceiveOrder) shadowOf(a).getNextStartedActivity().getSerializableExtra("receiveorder")).getCarneedinginfoId();
	}

	/**
	 * 断网时打开、下拉、上拉：加载框关上，头部底部收起，页码不动；联网后下拉读出 10 行，上拉读出 all 行
	 */
	private void offline(Class<? extends Activity> c, int id, int all) {
		// network(null) returns the previous NetworkInfo, which is kept to restore the connection
		// later.
		NetworkInfo wifi = network(null);
		Activity a = start(new Intent(context(), c));
		ListView list = (ListView) a.findViewById(id);
		pull(list, 300);
		// Right after the offline pull, the loading spinner must already be closed.
		assertTrue(!loading((FragmentActivity) a) && settled(list));
		network(wifi);
		pull(list, 300);
		rows(a, id, 10);
		network(null);
		// The offline pull-up must not advance the page: the later online pull-up still yields
		// exactly all rows.
		pull(list, -300);
		assertTrue(settled(list));
		network(wifi);
		pull(list, -300);
		rows(a, id, all);
	}

	/** 等列表有 count 行 */
	private ListView rows(Activity a, int id, int count) {
		ListView l = (ListView) a.findViewById(id);
		// The adapter can still be null before the first reply, so it is checked first.
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
		return l;
	}
}
