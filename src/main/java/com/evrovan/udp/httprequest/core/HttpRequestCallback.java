package com.evrovan.udp.httprequest.core;

/**
 * 请求结果回调: code为HTTP状态码, 或处理器的负数错误码(-3无响应, -4无实体, -13 IO异常, -14协议异常, -15超时)
 */
public interface HttpRequestCallback {
	/**
	 * A negative code means no HTTP status was received.
	 */
	void onResponse(int code, String body);
}
