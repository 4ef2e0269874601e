/*
 * Holds the fields of a message received from the server, with only accessors and a debug string.
 * Several numeric-looking values, such as heartbeat_time and sleep_time, are kept as strings,
 * while code is an int.
 */
package com.evrovan.udp.push.packet;

/**
 * 服务器发送给客户端的信息。
 * 
 */
public class ServerPacket {
	private long appid;
	private String clientid;
	private int code;
	private String heartbeat_time;
	private String msg;
	private String op;
	private String sleep_time;
	private String udid;

	public long getAppid() {
		return appid;
	}

	public String getClientid() {
		return clientid;
	}

	public int getCode() {
		return code;
	}

	public String getHeartbeat_time() {
		return heartbeat_time;
	}

	public String getMsg() {
		return msg;
	}

	public String getOp() {
		return op;
	}

	public String getSleep_time() {
		return sleep_time;
	}

	public String getUdid() {
		return udid;
	}

	public void setAppid(long appid) {
		this.appid = appid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setHeartbeat_time(String heartbeat_time) {
		this.heartbeat_time = heartbeat_time;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public void setSleep_time(String sleep_time) {
		this.sleep_time = sleep_time;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String toString() {
		// The local msg shadows the field, so the field is read as this.msg. The output is
		// dash-tagged, for example -clientid-c1-msg-ok-op-x-udid-u1-appid-5, and leaves out code
		// and the time fields.
		String msg = "";

		msg += "-clientid-" + clientid;
		msg += "-msg-" + this.msg;
		msg += "-op-" + op;
		msg += "-udid-" + udid;
		msg += "-appid-" + appid;
		return msg;
	}
}
