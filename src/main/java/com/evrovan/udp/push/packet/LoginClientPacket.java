/*
 * Serializes a login request with udid, optional uid, apn, SDK version, mac and msg_id, in that
 * order, ahead of the inherited appid, sig and stamp. The full and pre-signature forms add the
 * same fields under the same conditions, so they differ only by sig. The key field has accessors
 * but is not written to either form.
 */
package com.evrovan.udp.push.packet;

public class LoginClientPacket extends ClientPacket {
	private String udid;
	private String uid;
	private String apn;
	private String sdk_version;
	private String mac;
	private String msg_id;
	private String key;

	public String getApn() {
		return apn;
	}

	public String getKey() {
		return key;
	}

	public String getMac() {
		return mac;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	public String getUdid() {
		return udid;
	}

	public String getUid() {
		return uid;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toJson() {
		sb = new StringBuilder("");
		addJsonProperty("udid", getUdid());
		// uid is written only when non-null, so the key disappears instead of becoming "null"; the
		// other fields print as the quoted text null when unset.
		if (uid != null) {
			addJsonProperty("uid", getUid());
		}
		addJsonProperty("apn", getApn());
		addJsonProperty("sdk_version", getSdk_version());
		addJsonProperty("mac", mac);
		addJsonProperty("msg_id", msg_id);
		return super.toJson();
	}

	public String toJsonBeforeSig() {
		beforeSigSb = new StringBuilder("");
		addBeforeSigJsonProperty("udid", getUdid());
		if (uid != null) {
			addBeforeSigJsonProperty("uid", getUid());
		}
		addBeforeSigJsonProperty("apn", getApn());
		addBeforeSigJsonProperty("sdk_version", getSdk_version());
		addBeforeSigJsonProperty("mac", mac);
		addBeforeSigJsonProperty("msg_id", msg_id);
		return super.toJsonBeforeSig();
	}

}
