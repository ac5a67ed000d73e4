/*
 * Callback that passes an order id to implementers through confirmOrder2.
 */
package com.example.busdock.myinterface;

public interface ConfirmOrderListener2 {
	public void confirmOrder2(int orderId);
}
