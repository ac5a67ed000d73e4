/*
 * Starts ccActivity directly as DRIVER, passing a request id in the carneedinginfoid extra, and
 * presses yes. Afterwards BackendServer must hold an order for need 301 as the driver's last
 * order, need 301 must be closed, and the next screen must be My Orders.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.server.BackendServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 按需求编号确认订单
 */
public class ccActivityTest extends AppTestBase {

	@Test
	public void yesConfirmsTheRequestByItsId() {
		loginAs(DRIVER);
		// The request id is passed as the string "301".
		ccActivity cc = (ccActivity) start(new Intent(context(), ccActivity.class).putExtra("carneedinginfoid", "301"));
		click(cc, R.id.yes);
		// showedToast looks through every toast shown so far, which matters because the
		// confirmation toast that follows becomes the latest one.
		assertTrue(ShadowToast.showedToast("您已经获得订单"));
		assertEquals("订单已确认", waitToast());
		// 确认后去“我的订单”，不再打开确认页自己
		assertEquals(MyOrderMainActivity.class.getName(), shadowOf(cc).getNextStartedActivity().getComponent().getClassName());
		List<BackendServer.Order> mine = BackendServer.orders(1);
		assertEquals(301, mine.get(mine.size() - 1).carneedid);
		assertTrue(BackendServer.carNeed(301).closed);
	}
}
