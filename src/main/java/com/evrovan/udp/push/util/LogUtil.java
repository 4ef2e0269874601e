package com.evrovan.udp.push.util;

import android.content.Context;
import android.util.Log;

import com.evrovan.udp.push.common.Constants4Inner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The push SDK's log. logNative keeps the running log (file_log.txt, the operation log that is
 * uploaded); writeUpLoadlog keeps the errors for the error report (file_upload.txt).
 */
public class LogUtil {
	private static final String TAG = "PushSDK";
	private static final long MAX_FILE_SIZE = 100 * 1024;
	private static final String[] LEVELS = { "E", "W", "I" };

	/* level 0 error, 1 warning, 2 information */
	public static String getLogMsg(int level, String msg) {
		String name = level >= 0 && level < LEVELS.length ? LEVELS[level] : "D";
		return TimeUtil.getTime(System.currentTimeMillis()) + " " + name + "/" + msg;
	}

	public static void logNative(Context context, String msg) {
		Log.d(TAG, msg);
		append(context, Constants4Inner.FILE_LOG, msg);
	}

	public static String getExceptionInfo(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static void writeUpLoadlog(Context context, String msg) {
		append(context, Constants4Inner.FILE_UPLOAD, msg);
	}

	/**
	 * The lines waiting for the error report; reading them empties the file.
	 */
	public static synchronized List readUploadLog(Context context) {
		List list = new ArrayList();
		if (context == null) {
			return list;
		}
		File file = new File(context.getFilesDir(), Constants4Inner.FILE_UPLOAD);
		if (!file.exists()) {
			return list;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		file.delete();
		return list;
	}

	private static synchronized void append(Context context, String fileName, String msg) {
		if (context == null || msg == null) {
			return;
		}
		File file = new File(context.getFilesDir(), fileName);
		if (file.length() > MAX_FILE_SIZE) {
			return;
		}
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(msg.replace('\n', ' ') + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
