/*
 * A background task that executes one Apache HttpClient request, repeats it after exceptions for
 * as long as the resend handler allows, and keeps the outcome in fields. Successful bodies are
 * decoded as UTF-8 and recorded with NetFlowManager. onPostExecute then hands the callback the
 * body, an exception message or null, chosen by the sign and range of mCode.
 */
package com.evrovan.udp.httprequest.handler;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.os.task.SogouAsyncTask;
import com.evrovan.udp.push.prefs.NetFlowManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 异步请求时的处理（processsing）
 * @see HttpRequestSyncHandler
 */
public class HttpRequestAsyncHandler extends SogouAsyncTask {
	private int mCode; // =============================== HTTP Response状态码
	private String mException; // ======================= Http请求中出现的异常信息
	private String mContent; // ========================= HTTP响应内容体(UTF-8编码)
	private static final String UTF8 = "utf-8";
	private AbstractHttpClient mClient = null;
	private HttpContext mContext = null;
	private HttpRequestCallback mCallback = null;
	private HttpRequestBase mRequest = null;
	private int mMethod = 0;
	private HttpResponse mResponse; // ================== HTTP请求的响应报文（包括传入的网络参数等）
	private HttpEntity mEntity; // ====================== HTTP请求返回的实体内容（返回的不带参数报文）
	private boolean mReSend; // ========================= 是否重新发送请求标志位
	/**
	 * Incremented before each attempt, so the resend handler sees 1 on the first try.
	 */
	private int mExecuteCount; // ======================= 重新发送的次数
	private HttpRequestResendHandler mResendHandler; // ====== 请求异常处理器，决定了请求中发生异常时是否进行重新发送请求，和重新发送次数的计算

	/**
	 * Http请求的异步处理构造器
	 *
	 * @param client
	 *            Http连接器
	 * @param context
	 *            Http上下文
	 * @param callback
	 *            回调函数
	 * @param request
	 *            Http请求的类型及内容等
	 * @param method
	 *            请求类型（GET、POST）
	 */
	public HttpRequestAsyncHandler(AbstractHttpClient client,
			HttpContext context, HttpRequestCallback callback,
			HttpRequestBase request, int method) {
		mClient = client;  // ================================== 连接器
		mContext = context;  // ================================ 上下文
		mRequest = request; // ================================= 请求的类型及内容等
		mMethod = method;  // ================================== 请求类型
		mCallback = callback;  // ============================== 回调
		mResendHandler = new HttpRequestResendHandler(); // ===== new处理器
	}

	@Override
	protected Object doInBackground(Object... params) {
		mReSend = true;
		while (mReSend) {
			mExecuteCount++;
			try {
				mResponse = mClient.execute(mRequest, mContext);
				if (mResponse == null) {
					mCode = -3;
				} else {
					mEntity = mResponse.getEntity();
					if (mEntity == null) {
						mCode = -4;
					} else {
						mCode = mResponse.getStatusLine().getStatusCode();
						// The whole entity is read into a string once, and that same string is
						// both recorded and later passed to the callback.
						mContent = EntityUtils.toString(mEntity, UTF8); // ==== 将编码格式转为UTF8格式
						NetFlowManager.getInstance(null).addHttpDown(
								mResponse.getStatusLine().toString(),
								mResponse.getAllHeaders(), mContent);
						mReSend = false;
					}
				}
				// Any response ends the task, so null responses (-3), missing entities (-4) and
				// HTTP error statuses are never resent; only exceptions loop.
				return 0;
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// When the handler refuses another try, the loop exits and the codes set just
				// below are what onPostExecute reports.
				mReSend = mResendHandler.retryRequest(e, mExecuteCount,
						mContext);
				mCode = -15;
				mException = "服务器请求超时";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mReSend = mResendHandler.retryRequest(e, mExecuteCount,
						mContext);
				mCode = -14;
				mException = "";
			} catch (IOException e) {
				e.printStackTrace();
				mReSend = mResendHandler.retryRequest(e, mExecuteCount,
						mContext);
				mCode = -13;
				mException = "";
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Positive codes deliver the body, codes from -13 to -15 deliver mException, and -3 or -4
		// deliver null.
		if (mCode > 0) {
			mCallback.onResponse(mCode, mContent);
		} else {
			if (mCode <= -10) {
				mCallback.onResponse(mCode, mException);
			} else {
				mCallback.onResponse(mCode, null); // 返回值null表示连接器异常
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
