/*
 * Builds the client report as JSON: ids, stamp, SDK version, binds and app as quoted strings,
 * followed by the device details nested as an object. The device snapshot is taken once in the
 * constructor from PhoneUtil and reused by every toJson call.
 */
package com.evrovan.udp.push.packet;

import android.content.Context;

import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.Utils;

/**
 * 客户端发送给服务端的信息。
 * 
 */
public class ReportInfo {
	protected final String QUOT = "\"";// "
	protected StringBuilder sb;
	private String app;
	private String binds;
	private String clientid;
	private DeviceInfo device;
	private String sdk_version;
	private String stamp;
	private String udid;
	private String uid;

	public ReportInfo(Context context) {
		sb = new StringBuilder("");
		device = PhoneUtil.getPhoneInfo(context);
	}

	protected void builder(String key, String value) {
		if (!Utils.isEmpty(key)) {
			sb.append(QUOT).append(key).append(QUOT).append(":").append(QUOT)
					.append(value).append(QUOT);
		}
	}

	/**
	 * Writes the value without quotes, so it must already be valid JSON text such as the output of
	 * DeviceInfo.toJson.
	 */
	protected void builderJsonObject(String key, String value) {
		if (!Utils.isEmpty(key)) {
			sb.append(QUOT).append(key).append(QUOT).append(":").append(value);
		}
	}

	public String getApp() {
		return app;
	}

	public String getBinds() {
		return binds;
	}

	public String getClientid() {
		return clientid;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	public String getStamp() {
		return stamp;
	}

	public String getUdid() {
		return udid;
	}

	public String getUid() {
		return uid;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setBinds(String binds) {
		this.binds = binds;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toJson() {
		sb = new StringBuilder("");
		sb.append("{");
		// uid is optional and dropped when null; every later field is always present, with null
		// values printed as the quoted text null.
		if (getUid() != null) {
			builder("uid", getUid());
			sb.append(",");
		}

		builder("udid", getUdid());
		sb.append(",");
		builder("clientid", getClientid());
		sb.append(",");
		builder("stamp", getStamp());
		sb.append(",");
		builder("sdk_version", getSdk_version());
		sb.append(",");
		builder("binds", getBinds());
		sb.append(",");
		builder("app", getApp());
		sb.append(",");

		// Example: a device with all fields null ends the report with
		// "device":{"BRAND":"null",...}, an object rather than a string.
		builderJsonObject("device", device.toJson());

		sb.append("}");
		return sb.toString();
	}
}
