/*
 * Callback that passes an order id to implementers through confirmOrder3.
 */
package com.example.busdock.myinterface;

public interface ConfirmOrderListener3 {
	public void confirmOrder3(int orderId);
}
