package com.evrovan.udp.push.packet;

/**
 * The server list: how long it is valid (ms) and the servers.
 */
public class HostEntity {
	private String timeInterval;
	private ServerPush[] array;

	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}

	public ServerPush[] getArray() {
		return array;
	}

	public void setArray(ServerPush[] array) {
		this.array = array;
	}
}
