package com.evrovan.udp.push.connection;

/**
 * What the connection reports: a frame received, the link up, the link down.
 */
public interface ConnectListener {
	void receiveData(byte[] data);

	void connectSucceed();

	void connectFail();
}
