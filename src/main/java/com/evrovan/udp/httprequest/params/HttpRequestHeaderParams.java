package com.evrovan.udp.httprequest.params;

import java.util.LinkedHashMap;

/**
 * 请求头参数
 */
public class HttpRequestHeaderParams {
	/**
	 * One value per name; adding a name again replaces its value but keeps its position.
	 */
	private final LinkedHashMap<String, String> mHeaders = new LinkedHashMap<String, String>();

	public void addHeaderParams(String name, String value) {
		mHeaders.put(name, value);
	}

	public LinkedHashMap<String, String> getHeaders() {
		return mHeaders;
	}
}
