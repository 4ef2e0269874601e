package com.evrovan.udp.httprequest.handler;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 请求异常处理器: 请求出错时最多共发送MAX_EXECUTION_COUNT次
 */
public class HttpRequestResendHandler implements HttpRequestRetryHandler {
	private static final int MAX_EXECUTION_COUNT = 3;

	public HttpRequestResendHandler() {
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// executionCount includes the first attempt, so counts 1 and 2 retry and the third failure
		// stops, whatever the exception.
		return executionCount < MAX_EXECUTION_COUNT;
	}
}
