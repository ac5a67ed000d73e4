/*
 * Application subclass exposing one static String-to-Long map, null until assigned.
 */
package com.example.busdock.login;

import android.app.Application;

import java.util.Map;

public class App extends Application {

	public static Map<String, Long> map;

}
