package com.evrovan.udp.httprequest.core;

import com.evrovan.udp.httprequest.handler.HttpRequestAsyncHandler;
import com.evrovan.udp.httprequest.handler.HttpRequestSyncHandler;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.httprequest.params.HttpRequestHeaderParams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * 一次HTTP请求
 * type: ASYNC 回调在主线程, SYNC 在调用者线程执行并回调
 * method: GET 参数拼在URL后, POST 参数放在表单里(有文件时为multipart)
 */
public class HttpRequest {
	/**
	 * Any type other than SYNC runs asynchronously; any method other than POST builds a GET.
	 */
	public static final int ASYNC = 0;
	public static final int SYNC = 1;
	public static final int GET = 10;
	public static final int POST = 11;

	/**
	 * 10 s to connect and 15 s of silence while reading.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int SOCKET_TIMEOUT = 15 * 1000;

	private final int mType;
	private final int mMethod;
	private final String mUrl;
	private final HttpRequestCallback mCallback;
	private final HttpRequestContentParams mContentParams = new HttpRequestContentParams();
	private final HttpRequestHeaderParams mHeaderParams = new HttpRequestHeaderParams();

	public HttpRequest(int type, int method, String url, HttpRequestCallback callback) {
		mType = type;
		mMethod = method;
		mUrl = url;
		mCallback = callback;
	}

	/**
	 * Adding a name again replaces its value and keeps its first position.
	 */
	public void addParamsText(String name, String value) {
		mContentParams.addTextParams(name, value);
	}

	public void addParamsFile(String name, File file) {
		mContentParams.addFileParams(name, file);
	}

	public void addHeader(String name, String value) {
		mHeaderParams.addHeaderParams(name, value);
	}

	/**
	 * Merged into the text params; a name already present takes the new value.
	 */
	public void setParams(HashMap<String, String> params) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			mContentParams.addTextParams(entry.getKey(), entry.getValue());
		}
	}

	public HttpRequestContentParams getmContentParams() {
		return mContentParams;
	}

	public HttpRequestHeaderParams getmHeaderParams() {
		return mHeaderParams;
	}

	public void execute() {
		AbstractHttpClient client = newClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);
		// A null callback is replaced by one that does nothing, so the handlers can always call
		// it.
		HttpRequestCallback callback = mCallback != null ? mCallback : new HttpRequestCallback() {
			@Override
			public void onResponse(int code, String body) {
			}
		};
		HttpRequestBase request = buildRequest();
		if (mType == SYNC) {
			new HttpRequestSyncHandler(client, new BasicHttpContext(), callback, request, mMethod).execute();
		} else {
			new HttpRequestAsyncHandler(client, new BasicHttpContext(), callback, request, mMethod).execute();
		}
	}

	/**
	 * A client that honours http.proxyHost/http.proxyPort. Its connection manager serves plain
	 * http only: Android's own SSLSocketFactory doesn't fit httpclient 4.5's https setup.
	 */
	public static DefaultHttpClient newClient() {
		final SchemeRegistry registry = new SchemeRegistry();
		// Port 80 is used when the URL names no port.
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		return new SystemDefaultHttpClient() {
			@Override
			protected ClientConnectionManager createClientConnectionManager() {
				// execute() builds a new client every time, so this pool serves a single request.
				return new PoolingClientConnectionManager(registry);
			}
		};
	}

	private HttpRequestBase buildRequest() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : mContentParams.getTextParams().entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpRequestBase request;
		if (mMethod == POST) {
			HttpPost post = new HttpPost(mUrl);
			if (mContentParams.getFileParams().isEmpty()) {
				// With no files, the text params go as a UTF-8 url-encoded form.
				post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
			} else {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				for (NameValuePair pair : pairs) {
					// Text parts are declared text/plain UTF-8 so that non-ASCII values arrive
					// intact.
					builder.addTextBody(pair.getName(), pair.getValue(),
							ContentType.create("text/plain", StandardCharsets.UTF_8));
				}
				for (Map.Entry<String, File> entry : mContentParams.getFileParams().entrySet()) {
					// Files follow all the text parts, each as a binary body under its key.
					builder.addBinaryBody(entry.getKey(), entry.getValue());
				}
				post.setEntity(builder.build());
			}
			request = post;
		} else {
			String url = mUrl;
			if (!pairs.isEmpty()) {
				// Uses & when the URL already has a query and ? otherwise; for example, a=1 and
				// b="x y" append ?a=1&b=x+y.
				url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, StandardCharsets.UTF_8);
			}
			request = new HttpGet(url);
		}
		// Headers are added last, in the order they were given.
		for (Map.Entry<String, String> entry : mHeaderParams.getHeaders().entrySet()) {
			request.addHeader(entry.getKey(), entry.getValue());
		}
		return request;
	}
}
