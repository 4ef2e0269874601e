/*
 * Builds a two-field JSON object holding an app id and a message id, written by hand without a
 * base class.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.Utils;

public class ClickPacket {
	protected final String QUOT = "\"";// "
	protected StringBuilder sb;
	private long appid;
	private String messageid;

	public ClickPacket() {
		sb = new StringBuilder("");
	}

	/**
	 * Writes the number bare, with no quotes or comma; toJson places the separators.
	 */
	protected void builder(String key, long value) {
		if (!Utils.isEmpty(key)) {
			sb.append(QUOT).append(key).append(QUOT).append(":").append(value);
		}
	}

	protected void builder(String key, String value) {
		if (!Utils.isEmpty(key)) {
			sb.append(QUOT).append(key).append(QUOT).append(":").append(QUOT)
					.append(value).append(QUOT);
		}
	}

	public long getAppid() {
		return appid;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setAppid(long appid) {
		this.appid = appid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String toJson() {
		// Example: appid 5 and messageid "m1" give {"appid":5,"messageid":"m1"}; a null messageid
		// gives "null" in quotes, and values are not escaped.
		sb = new StringBuilder("");
		sb.append("{");
		builder("appid", getAppid());
		sb.append(",");
		builder("messageid", getMessageid());
		sb.append("}");
		return sb.toString();
	}
}
