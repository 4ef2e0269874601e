package com.evrovan.udp.push.http;

import android.content.Context;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.util.LogUtil;

import java.io.File;

/**
 * 执行网络请求事务
 * 类名称：HttpTransaction
 *
 */
public class HttpTransaction {
	
	/**
	 * The request is created once here, so every later addCommParams, addFileParams and addHeader
	 * call goes onto this same request.
	 */
	private static final String TAG = HttpTransaction.class.getSimpleName();
	
	private Context mContext;
	private HttpRequest mRequest;
	private HttpRequestCallback mCallBack;
	
	/**
	 * 构造函数
	 * @param context 上下文环境
	 * @param url 请求地址
	 * @param method 请求方法类型
	 * @param callBack 回调处理接口
	 */
	public HttpTransaction(Context context, String url, int method, HttpRequestCallback callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
		this.mRequest = new HttpRequest(0, method, url, this.mCallBack);
		// Called only for its side effect; the returned instance is not kept, and execute()
		// fetches it again with the same context.
		NetFlowManager.getInstance(this.mContext);
	}
	
	/**
	 * 添加公共参数
	 * @param name 参数名称
	 * @param value 参数属性
	 */
	public void addCommParams(String name, String value) {
		this.mRequest.addParamsText(name, value);
	}
	
	/**
	 * 添加网络参数
	 * @param name 参数名称
	 * @param file 参数文件
	 */
	public void addFileParams(String name, File file) {
		this.mRequest.addParamsFile(name, file);
	}
	
	/**
	 * 添加请求头
	 * @param name 参数名称
	 * @param value 参数属性
	 */
	public void addHeader(String name, String value) {
		this.mRequest.addHeader(name, value);
	}

	/**
	 * 执行请求
	 */
	public void execute() {
		// When HTTP traffic is not enabled, nothing is sent. The callback gets code 500 with a
		// null body, the same shape as a server failure.
		if (!NetFlowManager.getInstance(this.mContext).checkEnableHttpNetFlow()) {
			LogUtil.logNative(this.mContext, LogUtil.getLogMsg(1, "" + TAG + ".execute().httpNetFlowDisable!"));
			if (null != this.mCallBack) {
				this.mCallBack.onResponse(500, null);
			}
		} else {
			this.mRequest.execute();
		}
	}
}
