/*
 * The blocking version of the request handler: it runs the same retry loop on the caller's thread
 * and calls the callback directly instead of storing results for later. Results reach the callback
 * either inside the loop for any response, or after the loop once the resend handler gives up.
 */
package com.evrovan.udp.httprequest.handler;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/*
 * 同步请求时的处理(handler)
 */
public class HttpRequestSyncHandler {
	private static final String UTF8 = "utf-8";
	private AbstractHttpClient mClient = null; // =========== 同步请求连接器
	private HttpContext mContext = null; // ================== 同步请求上下文
	private HttpRequestCallback mCallback = null; // ========= 同步请求的回调
	private HttpRequestBase mRequest = null; // ============== 同步请求报文（包括数据等）
	private int mMethod = 0; // ============================== 同步请求方式（GET/POST）
	private HttpResponse mResponse; // ======================= 同步请求响应报文
	private HttpEntity mEntity; // ============================ HTTP请求返回后的实体内容（返回的不带参数的报文）
	private boolean mReSend; // =============================== 是否重新发送请求标志位
	/**
	 * execute does not reset this count, so a second call on the same instance passes the resend
	 * handler counts that continue from the first.
	 */
	private int mExecuteCount; // ============================= 重新发送的次数
	private int mExceptionCode; // ============================ 同步请求中的异常的code
	private String mException; // ============================= 同步请求中出现的异常
	private HttpRequestResendHandler mReSendHandler; // ====== 请求异常处理器，决定了请求中发生异常时是否进行重新发送请求，和重新发送次数的计算

	public HttpRequestSyncHandler(AbstractHttpClient client,
			HttpContext context, HttpRequestCallback callback,
			HttpRequestBase request, int method) {
		mClient = client;  // ===================================== 连接器
		mContext = context; // ==================================== 上下文
		mRequest = request; // ==================================== 请求报文（包括数据）
		mMethod = method;   // ==================================== 请求方式（GET/POST）
		mCallback = callback; //================================== 请求回调
		mReSendHandler = new HttpRequestResendHandler(); // ======== new处理器
	}


	/**
	 * 同步请求的执行，对网络请求之后的响应报文等做出处理
	 */
	public void execute() {
		mReSend = true;  // ============================================ 是否重新发送请求
		while (mReSend) {
			mExecuteCount ++;
			try {
				mResponse = mClient.execute(mRequest, mContext);  // ==== 根据连接器、上下文、请求报文生成一个响应报文
				// A null response or entity is reported with a null body and then execute returns
				// at once, without a retry.
				if (mResponse == null) {
					mCallback.onResponse(-3, null);
				} else {
					mEntity = mResponse.getEntity();
					if (mEntity == null) {
						mCallback.onResponse(-4, null);
					} else {
						// The body is read before the callback runs, so a read failure jumps to
						// the IOException catch and the callback is not called for this attempt.
						mCallback.onResponse(mResponse.getStatusLine().getStatusCode(), EntityUtils.toString(mEntity, UTF8));
						mReSend = false;
					}
				}
				return;
			} catch (ConnectTimeoutException e) {
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount,
						mContext);  // ============================== retryRequest 方法保证请求出错时尝试重新请求几次，并返回标志位
				e.printStackTrace();
				mExceptionCode = -15;
				mException = "";
			} catch (ClientProtocolException e) {
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount,
						mContext);
				e.printStackTrace();
				mExceptionCode = -14;
				mException = "";
			} catch (IOException e) {
				mReSend = mReSendHandler.retryRequest(e, mExecuteCount,
						mContext);
				e.printStackTrace();
				mExceptionCode = -13;
				mException = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
			}
		}
		// Carries the code and message of the last failed attempt.
		mCallback.onResponse(mExceptionCode, mException);
	}
}
