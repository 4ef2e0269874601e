/*
 * Sends signed HTTP requests that add, remove, clear and list push tags for this client, and list
 * the app's tags, all under one tag service base URL. init reads appid and appkey from the
 * manifest meta-data and keeps the application context. Each public method checks its arguments
 * and the stored client id. A private helper then builds an HttpRequest, mirrors its text params
 * into a JSONObject, signs that with the app key as the sig param and executes it with the
 * caller's callback. init must run on the shared instance before any request.
 */
package com.evrovan.udp.push.label;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.SigUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelManager {
	// 客户端给push服务器标签操作的基础url
	private static final String BASE_URL_LABEL = "http://config.push.service.example/internal/tag/custom";

	// 管理单例唯一性的静态引用
	private static LabelManager sLabelManager = null;

	/**
	 * Read from meta-data "appkey" and used only as the key for SigUtil signatures; null until
	 * init finds it.
	 */
	private String appKey;

	/**
	 * Read from meta-data "appid" with default 0, so requests send and sign 0 when the entry is
	 * absent.
	 */
	private int appId;

	private Context context;
	
	/**
	 * Each PARAM_ name is both a form field name and the matching JSON key in the signed object,
	 * so the two stay identical.
	 */
	private static final String PARAM_APPID = "appid";

	private static final String PARAM_CLIENTID = "clientid";

	private static final String PARAM_SIG = "sig";

	private static final String PARAM_TAG = "tag";

	private static final int ERR_CODE_APP_INEXISTENCE = 1000;//应用不存在

	private static final String ERR_MSG_APP_INEXISTENCE = "应用不存在";

	private static final int ERR_CODE_APP_NOT_APPLICABLE = 1001;//应用状态不可用

	private static final String ERR_MSG_APP_NOT_APPLICABLE = "应用状态不可用";

	private static final int ERR_CODE_SIG = 1010;//sig计算错误

	private static final String ERR_MSG_SIG = "sig计算错误";
	
	private static final int ERR_CODE_CLIENTID_NULL = 1012;//客户端clientid为空

	private static final String ERR_MSG_CLIENTID_NULL = "客户端clientid为空";

	/**
	 * Appends each tag plus "," and cuts the last character, e.g. {"a","b"} gives "a,b," then
	 * "a,b". Callers reject null and empty arrays first: an empty array would leave "" and
	 * substring(0, -1) would throw.
	 */
	private String combinationTag(String[] tags) {
		String tmp = "";
		for (int i = 0; i < tags.length; i++) {
			tmp += tags[i] + ",";
		}
		tmp = tmp.substring(0, tmp.length() - 1);
		return tmp;
	}

	/**
	 * 获取类 LabelManager 的唯一实例
	 * 
	 * @return LabelManager 返回唯一的实例
	 */
	public synchronized static LabelManager getInstance() {
		if (null == sLabelManager) {
			sLabelManager = new LabelManager();
		}
		return sLabelManager;
	}

	// 添加用户标签或移除用户标签
	private void requestAddOrRemoveTag(String url, String tags, boolean isPost,
			HttpRequestCallback callback) {

		// The first constructor argument is 0 for a POST and 1 otherwise; add and remove both pass
		// 11 as the second.
		int method = isPost ? 0 : 1;
		HttpRequest request = new HttpRequest(method,
				11, url, callback);
		// The form params and the signed JSON must hold the same values; appid is sent as a
		// decimal string but put into the JSON as an int.
		String clientId = PreferencesUtil.getClientId(this.context);
		HttpRequestContentParams params = request.getmContentParams();
		params.addTextParams(PARAM_APPID, appId + "");
		params.addTextParams(PARAM_CLIENTID, clientId);
		params.addTextParams(PARAM_TAG, tags);
		// sig计算
		JSONObject object = new JSONObject();
		try {
			object.put(PARAM_APPID, appId);
			object.put(PARAM_CLIENTID, clientId);
			object.put(PARAM_TAG, tags);
		} catch (JSONException e) {
			// A failed put is only printed; the sig is still computed over the partial object and
			// the request still goes out.
			e.printStackTrace();
		}
		params.addTextParams(PARAM_SIG,
				SigUtil.calculateSig(object, appKey));
		request.execute();
	}

	private void requestAppTag(boolean isPost,HttpRequestCallback callback) {
		int method = isPost ? 0 : 1;
		// Listing app tags needs no client id, so only appid is sent and signed, with 10 as the
		// second argument.
		HttpRequest request = new HttpRequest(method,
				10, BASE_URL_LABEL + "/list", callback);
		HttpRequestContentParams params = request.getmContentParams();
		params.addTextParams(PARAM_APPID, appId + "");
		// sig计算
		JSONObject object = new JSONObject();
		try {
			object.put(PARAM_APPID, appId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addTextParams(PARAM_SIG,
				SigUtil.calculateSig(object, appKey));
		request.execute();
	}

	// 清空用户标签或查询用户标签
	private void requestClearOrListUserTag(String url, boolean isPost,
			HttpRequestCallback callback) {
		String clientId = PreferencesUtil.getClientId(this.context);
		int priority;
		// The second argument depends on the URL: only the exact /clear URL gets 11, as add and
		// remove do, and any other, such as /get, gets 10.
		if ((BASE_URL_LABEL + "/clear").equals(url)) {
			priority = 11;
		} else {
			priority = 10;
		}
		int method = isPost ? 0 : 1;
		HttpRequest request = new HttpRequest(method, priority, url, callback);
		HttpRequestContentParams params = request.getmContentParams();
		params.addTextParams(PARAM_APPID, appId + "");
		params.addTextParams(PARAM_CLIENTID, clientId);
		// sig计算
		JSONObject object = new JSONObject();
		try {
			object.put(PARAM_APPID, appId);
			object.put(PARAM_CLIENTID, clientId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addTextParams(PARAM_SIG,
				SigUtil.calculateSig(object, appKey));
		request.execute();
	}
	
	public synchronized void addTag(String[] tags,boolean isPost, HttpRequestCallback callback) {
		// 判断参数的合法性
		if(null == tags || 0 == tags.length || null == callback) {
			return;
		}

		// A missing or empty client id is reported at once through the callback with code 1012,
		// and no request is sent.
		if(TextUtils.isEmpty(PreferencesUtil.getClientId(this.context))) {
			callback.onResponse(ERR_CODE_CLIENTID_NULL, ERR_MSG_CLIENTID_NULL);
			return;
		}
		requestAddOrRemoveTag(BASE_URL_LABEL + "/add", combinationTag(tags), isPost,
				callback);
	}
	
	public synchronized void clearTag(boolean isPost, HttpRequestCallback callback) {
		if(null == callback) {
			return;
		}

		if(TextUtils.isEmpty(PreferencesUtil.getClientId(this.context))) {
			callback.onResponse(ERR_CODE_CLIENTID_NULL, ERR_MSG_CLIENTID_NULL);
			return;
		}
		requestClearOrListUserTag(BASE_URL_LABEL + "/clear",  isPost,
				callback);
	}
	
	public void init(Context content) {
		// Keeps the application context so the long-lived singleton holds no shorter-lived
		// context.
		this.context = content.getApplicationContext();
		String pkgName = this.context.getApplicationContext().getPackageName();
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.context.getPackageManager()
					.getApplicationInfo(pkgName,
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// appInfo stays null here, so appId and appKey keep their earlier values.
			e.printStackTrace();
		}

		if (appInfo != null && appInfo.metaData != null) {
			this.appId = appInfo.metaData.getInt(PARAM_APPID, 0);
			this.appKey = appInfo.metaData
					.getString("appkey");
		}
	}
	
	public synchronized void listAppTag(boolean isPost,
			HttpRequestCallback callback) {
		// A null callback returns silently; unlike the other calls, this one skips the client id
		// check.
		if (null == callback) {
			return;
		}
		requestAppTag(isPost, callback);
	}
	
	public synchronized void listUserTag(boolean isPost,
			HttpRequestCallback callback) {
		if (null == callback) {
			return;
		}
		if (TextUtils.isEmpty(PreferencesUtil.getClientId(this.context))) {
			callback.onResponse(ERR_CODE_CLIENTID_NULL, ERR_MSG_CLIENTID_NULL);
			return;
		}
		requestClearOrListUserTag(BASE_URL_LABEL + "/get", isPost,
				callback);
	}
	
	public synchronized void removeTag(String[] tags, boolean isPost,
			HttpRequestCallback callback) {
		// 判断参数的合法性
		if (null == tags || 0 == tags.length || null == callback) {
			return;
		}

		if (TextUtils.isEmpty(PreferencesUtil.getClientId(this.context))) {
			callback.onResponse(ERR_CODE_CLIENTID_NULL, ERR_MSG_CLIENTID_NULL);
			return;
		}
		requestAddOrRemoveTag(BASE_URL_LABEL + "/remove", combinationTag(tags), isPost,
				callback);
	}
	
}
