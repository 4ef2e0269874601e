/*
 * Loads a native library at class load and exposes encryptSource, which fills output from input,
 * through one instance created on first use. destroy only drops that reference, so the next
 * getInterface call builds a new instance.
 */
package com.sohu.inputmethod.voice.encrypt;

import android.util.Log;

public class EncryptIMEInterface {
	private static final boolean DEBUG = false;
	private static EncryptIMEInterface eInterface;
	private static final String TAG = "Encrypt";
	private int eNativeContext;

	private static void load() {
		try {
			System.loadLibrary("encrypt_sogou_v00");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	static {
		load();
		ELOGD("encrypt loaded");
	}

	private EncryptIMEInterface() {
	}

	public static EncryptIMEInterface getInterface() {
		if(eInterface == null)
			eInterface = new EncryptIMEInterface();
		return eInterface;
	}
	
	public void destroy() {
		eInterface = null;
	}

	public native int encryptSource(byte[] input, byte[] output);
	
	private static void ELOGD(String message) {
		if (DEBUG)
			Log.d(TAG, message);
	}

}
