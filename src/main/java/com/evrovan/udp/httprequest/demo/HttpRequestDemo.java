/*
 * A demo screen that shows a blank text view and, on creation, sends one request to getUrl1
 * through HttpRequest, logging the status code and body that come back.
 */
package com.evrovan.udp.httprequest.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;

public class HttpRequestDemo extends Activity {
	private ImageView iv;
	private TextView tv;
	private HttpRequest mRequest;
	private static final String downloadUrl = "http://imgstore.cdn.vendor.example/app/a/12140005/s0140405";
	private static final String postUrl = "http://www.douban.com/";
	private static final String getUrl1 = "http://api.test.app.i.vendor.example/list/essential?from=1&end=30";
	private static final String getUrl2 = "http://www.vendor.example/";
	private static final String getUrlWithParams = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iv = new ImageView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(tv);
		// The two numeric arguments are passed exactly as given. The callback only writes to the
		// log under the tag TAG, so nothing appears on screen.
		mRequest = new HttpRequest(0, 10, getUrl1,
				new HttpRequestCallback() {

					@Override
					public void onResponse(int statusCode, String entity) {
						Log.v("TAG", "code-" + statusCode + "-entity-" + entity);
					}
					
				});
		// The request starts from onCreate, so it is sent each time the activity is created,
		// including after a configuration change.
		mRequest.execute();
	}
}
