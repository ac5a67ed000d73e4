/*
 * Checks that Log2.e, given either an object or its Class, logs under the class's simple name,
 * with the calling method's name and the quoted text.
 */
package com.example.busdock.util;

import static org.junit.Assert.assertEquals;

import com.example.busdock.AppTestBase;
import com.example.busdock.Login;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Log2.e：标签是类的简名，内容带调用它的方法
 */
public class Log2Test extends AppTestBase {

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void logNamesTheClassAndTheCallingMethod() {
		Login login = launch();
		// The method recorded is this test method, the direct caller of Log2.e.
		Log2.e(login, "position=3");
		assertEquals("Method = logNamesTheClassAndTheCallingMethod  Msg: \"position=3\"", lastLog("Login"));
		Log2.e(login.getClass(), "price=1200");
		assertEquals("Method = logNamesTheClassAndTheCallingMethod  Msg: \"price=1200\"", lastLog("Login"));
	}
}
