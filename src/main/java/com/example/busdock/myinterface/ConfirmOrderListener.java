/*
 * Callback that receives the integer id of an order to confirm.
 */
package com.example.busdock.myinterface;

public interface ConfirmOrderListener {
	public void confirmOrder(int orderId);
}
