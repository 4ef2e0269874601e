package com.evrovan.udp.push.statistics;

/**
 * Location collection for the push service.
 */
public class LbsManager {
	private static LbsManager sInstance;

	private boolean mRunning = false;

	public static synchronized LbsManager getInstance() {
		if (sInstance == null) {
			sInstance = new LbsManager();
		}
		return sInstance;
	}

	public synchronized void start() {
		mRunning = true;
	}

	public synchronized void stop(boolean clear) {
		mRunning = false;
	}
}
