package com.example.http.util;

/**
 * <p>
 * Title: HttpUtil.java
 * </p>
 * <p>
 * Description:http的类
 * </p>
 */
public class HttpUtil {
	
	/**
	 * Base address for requests. It uses plain http, so the port 80 scheme applies.
	 */
	public static final String url="http://www.shuttle-service.example";

	public HttpUtil() {
	}


}
