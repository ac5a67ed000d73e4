/*
 * Callback with no arguments, run through startNewOrder by whoever holds it.
 */
package com.example.busdock.myinterface;

public interface NewOrderInterface {
	void  startNewOrder();
}
