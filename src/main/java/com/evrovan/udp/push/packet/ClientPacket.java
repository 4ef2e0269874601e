/*
 * Adds appid and sig between the subclass fields and the base stamp; the pre-signature form leaves
 * out sig, which is the only difference between the two forms at this level.
 */
package com.evrovan.udp.push.packet;

public abstract class ClientPacket extends BasicPacket {
	protected long appid;
	protected String sig;

	public long getAppid() {
		return appid;
	}

	public String getSig() {
		return sig;
	}

	public void setAppid(long appid) {
		this.appid = appid;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public String toJson() {
		addJsonProperty("appid", getAppid());
		addJsonProperty("sig", getSig());
		return super.toJson();
	}

	public String toJsonBeforeSig() {
		addBeforeSigJsonProperty("appid", getAppid());
		return super.toJsonBeforeSig();
	}

}
