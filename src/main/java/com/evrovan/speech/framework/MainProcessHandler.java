/*
 * Forwards each message on the session looper to MainProcess.handleLocalMessage, which does all
 * the dispatching.
 */
package com.evrovan.speech.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/* Inner class to centralize handle message */
class MainProcessHandler extends Handler {
	
	final MainProcess process;

	MainProcessHandler(MainProcess process, Looper looper) {
		super(looper);
		
		this.process = process;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Exceptions are printed and swallowed, so one failing message does not end the looper
		// thread.
		try {
			this.process.handleLocalMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
