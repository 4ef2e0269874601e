/*
 * Builds a three-field JSON upload: a protocol number defaulting to 1, an app id and a data
 * string. Numbers are written bare, and data goes through JSONObject.quote, unlike the other
 * packet classes, which append text unescaped.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.Utils;

import org.json.JSONObject;

public class UploadMsg {
	protected final String QUOT = "\"";// "
	protected StringBuilder sb;
	private byte mapProVer;
	/**
	 * Stored as an int even though getAppid returns long; the widening is lossless.
	 */
	private int appid;
	private String data;

	public UploadMsg() {
		sb = new StringBuilder("");
		mapProVer = 1;
	}

	/**
	 * The byte overload prints mapProVer as a number; without it the call would widen to the long
	 * overload and give the same output.
	 */
	protected void builder(String key, byte value) {
		if (!Utils.isEmpty(key)) {
			sb.append(QUOT).append(key).append(QUOT).append(":").append(value);
		}
	}

	protected void builder(String key, long value) {
		if (!Utils.isEmpty(key)) {
			sb.append(QUOT).append(key).append(QUOT).append(":").append(value);
		}
	}

	protected void builder(String key, String value) {
		if (!Utils.isEmpty(key)) {
			sb.append(QUOT).append(key).append(QUOT).append(":")
					.append(JSONObject.quote(String.valueOf(value)));
		}
	}

	public long getAppid() {
		return appid;
	}

	public String getData() {
		return data;
	}

	public byte getMapProVer() {
		return mapProVer;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setMapProVer(byte mapProVer) {
		this.mapProVer = mapProVer;
	}

	/**
	 * Output example with defaults set: {"mapProVer":1,"appid":5,"data":"x"}. A null data prints
	 * as "null"; quotes, backslashes and line breaks in data are escaped.
	 */
	public String toJson() {
		sb = new StringBuilder("");
		sb.append("{");
		builder("mapProVer", getMapProVer());
		sb.append(",");
		builder("appid", getAppid());
		sb.append(",");
		builder("data", getData());
		sb.append("}");
		return sb.toString();
	}
}
