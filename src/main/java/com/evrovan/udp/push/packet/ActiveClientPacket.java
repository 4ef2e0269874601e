/*
 * Serializes an activation record holding a package string; pack leads both the full JSON and the
 * pre-signature JSON, followed by the inherited fields.
 */
package com.evrovan.udp.push.packet;

/**
 * 激活客户端统计接口
 */
public class ActiveClientPacket extends ClientPacket {
	private String pack = "";

	public String getPkg() {
		return pack;
	}

	public void setPkg(String pack) {
		this.pack = pack;
	}

	public String toJson() {
		sb = new StringBuilder("");
		addJsonProperty("pack", pack);
		return super.toJson();
	}

	public String toJsonBeforeSig() {
		beforeSigSb = new StringBuilder("");
		addBeforeSigJsonProperty("pack", pack);
		return super.toJsonBeforeSig();
	}
}
