package com.evrovan.udp.push.exception;

import android.content.Context;

import com.evrovan.udp.push.util.LogUtil;

/**
 * The push process's uncaught-exception handler: it logs the exception for the error report,
 * then hands it on to the handler that was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static ExceptionHandler sInstance;

	private final Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean mInited = false;

	private ExceptionHandler(Context context) {
		// The context is kept as passed, and only the first caller's context is used.
		mContext = context;
	}

	public static synchronized ExceptionHandler getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ExceptionHandler(context);
		}
		return sInstance;
	}

	public boolean isInited() {
		return mInited;
	}

	/**
	 * Run it only once; isInited() reports whether it has run.
	 */
	public void init() {
		// The previous handler is saved before this one replaces it, so that exceptions still
		// reach it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		mInited = true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		String msg = LogUtil.getLogMsg(0, "ExceptionHandler.uncaughtException()-" + LogUtil.getExceptionInfo(e));
		LogUtil.logNative(mContext, msg);
		LogUtil.writeUpLoadlog(mContext, msg);
		// With no previous handler, the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, e);
		}
	}
}
