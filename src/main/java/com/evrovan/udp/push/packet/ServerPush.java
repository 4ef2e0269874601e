/*
 * Holds a server host and port as strings, parsed from host:port text and printed back in the same
 * form.
 */
package com.evrovan.udp.push.packet;

import android.text.TextUtils;

public class ServerPush {
	public static final String HOST = "host";
	public static final String PORT = "port";
	private String host;
	private String port;

	public static ServerPush parseToServerPush(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		ServerPush ret = new ServerPush();
		// Expects at least one colon; parts beyond the second are ignored, so "a:1:2" gives host a
		// and port 1.
		String[] hostAndPort = data.split(":");
		ret.setHost(hostAndPort[0]);
		ret.setPort(hostAndPort[1]);
		return ret;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String toString() {
		String msg = "";
		msg += host + ":" + port;
		return msg;
	}

}
