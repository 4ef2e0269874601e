package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.Utils;

/**
 * The acknowledgement of a message, by its id.
 */
public class Ack {
	protected final String QUOT = "\"";// "
	protected StringBuilder sb;
	private String id;

	public Ack() {
		sb = new StringBuilder("");
	}

	protected void builder(String key, String value) {
		if (!Utils.isEmpty(key)) {
			// Writes "key":"value". A null value is written as "null" inside quotes, and an empty
			// key writes nothing.
			sb.append(QUOT).append(key).append(QUOT).append(":").append(QUOT)
					.append(value).append(QUOT);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Output example: {"id":"m1"}.
	 */
	public String toJson() {
		// Reset so that repeated calls don't keep adding to the earlier output.
		sb = new StringBuilder("");
		sb.append("{");
		builder("id", getId());
		sb.append("}");
		return sb.toString();
	}
}
