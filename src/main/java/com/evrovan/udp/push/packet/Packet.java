package com.evrovan.udp.push.packet;

/**
 * One frame for the push server: its type, its JSON body and a tag that marks duplicates in the
 * send queue.
 */
public class Packet {
	private String body;
	private int type;
	private String tag;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
