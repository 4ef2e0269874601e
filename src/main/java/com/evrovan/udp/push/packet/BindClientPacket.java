/*
 * Serializes a binding request carrying app version, SDK version, package and channel. Both
 * outputs list these four fields in the same order before the inherited appid and stamp. Only the
 * full JSON also carries sig, so the pre-signature text can be produced before sig is set.
 */
package com.evrovan.udp.push.packet;

public class BindClientPacket extends ClientPacket {

	private String pack;
	private String app_version;
	private String channel;
	private String sdk_version;

	public String getApp_version() {
		return app_version;
	}

	public String getChannel() {
		return channel;
	}

	public String getPack() {
		return pack;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public String toJson() {
		// A fresh builder on each call keeps repeated calls from appending to earlier output; a
		// null field prints as the quoted text null.
		sb = new StringBuilder("");
		addJsonProperty("app_version", getApp_version());
		addJsonProperty("sdk_version", getSdk_version());
		addJsonProperty("pack", getPack());
		addJsonProperty("channel", getChannel());
		return super.toJson();
	}

	public String toJsonBeforeSig() {
		beforeSigSb = new StringBuilder("");
		addBeforeSigJsonProperty("app_version", getApp_version());
		addBeforeSigJsonProperty("sdk_version", getSdk_version());
		addBeforeSigJsonProperty("pack", getPack());
		addBeforeSigJsonProperty("channel", getChannel());
		return super.toJsonBeforeSig();
	}

}
