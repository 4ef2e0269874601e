/*
 * Integer codes for network kinds; 2G and 3G use their generation number.
 */
package com.evrovan.speech.settings;

public interface INetworkType {
	public static final int NERWORK_ERROR = -1; // error network
	public static final int NETWORK_UNKNOW = 0;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
}
