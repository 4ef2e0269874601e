/*
 * Serializes an unbind request naming one package; pack leads both outputs, followed by appid,
 * then sig in the full form only, then stamp.
 */
package com.evrovan.udp.push.packet;

/**
 * 解除已绑定的app
 * 
 */
public class UnBindClientPacket extends ClientPacket {

	private String pack;

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String toJson() {
		sb = new StringBuilder("");
		addJsonProperty("pack", getPack());
		return super.toJson();
	}

	public String toJsonBeforeSig() {
		beforeSigSb = new StringBuilder("");
		addBeforeSigJsonProperty("pack", getPack());
		return super.toJsonBeforeSig();
	}

}
