package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.example.entity.ReceiveOrder;
import com.example.server.BackendServer;

import java.util.List;

import org.junit.Test;

/**
 * 旧的接单列表界面：新订单（座位筛选）、待确认、确认订单，互相打开（job 24）
 */
public class OrderListActivitiesTest extends AppTestBase {

	@Test
	public void listsFilterConfirmAndStartEachOther() {
		loginAs(DRIVER);
		OrderReceiveListActivity open = (OrderReceiveListActivity) start(new Intent(context(), OrderReceiveListActivity.class));
		ListView rows = rows(open, R.id.listView, 10);
		assertEquals("常州", row(rows, 0, R.id.tv_destination));
		click(open, R.id.iv_seatNum);
		clickRow((ListView) popup().getContentView().findViewById(R.id.seatNumList), 0);
		ListView filtered = rows(open, R.id.listView, 4);
		assertEquals("上海", row(filtered, 1, R.id.tv_destination));
		clickRow(filtered, 1);
		Intent bid = shadowOf(open).getNextStartedActivity();
		assertEquals(OrderReceiveActivity.class.getName(), bid.getComponent().getClassName());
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
		chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.btn_confirmm).performClick();
		assertEquals("订单已确认", waitToast());
		assertEquals("上海", row(rows(sure, R.id.lv_confirmAndWait, 1), 0, R.id.tv_c_startPlace));
		List<BackendServer.Order> mine = BackendServer.orders(1);
		assertEquals(302, mine.get(mine.size() - 1).carneedid);
		click(sure, R.id.btn_wait2);
		assertEquals(OrderWaitListActivity.class.getName(), shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
		click(open, R.id.btn_suree);
		assertEquals(OrderConfirmListActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
	}

	/** 等列表有 count 行 */
	private ListView rows(Activity a, int id, int count) {
		ListView l = (ListView) a.findViewById(id);
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
		return l;
	}
}
