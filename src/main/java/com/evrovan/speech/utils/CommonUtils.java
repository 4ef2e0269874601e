package com.evrovan.speech.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recognizer's error log: one line per network or audio error, kept in a file under the
 * directory that the application names.
 */
public class CommonUtils {
	private static final String ERR_FILE_NAME = "network_audio_err.log";

	/* null until a directory has been set up */
	public static String sNetworkAudioErrFilePath = null;

	/**
	 * The log goes to dir/packageName/network_audio_err.log; the path stays null when the folder
	 * can't be made.
	 */
	public static void setDirPathForNetworkAudioErrFile(String dir, String packageName) {
		if (dir == null || packageName == null) {
			return;
		}
		File folder = new File(dir, packageName);
		// An existing folder is used as it is. If mkdirs() fails, the previous path, or null,
		// stays in place.
		if (folder.isDirectory() || folder.mkdirs()) {
			sNetworkAudioErrFilePath = new File(folder, ERR_FILE_NAME).getAbsolutePath();
		}
	}

	public static void writeErrorLog(String path, int type, String imei, String startTime,
			int sequenceNo, String message) {
		if (path == null) {
			return;
		}
		// A new SimpleDateFormat for each call, because the class isn't thread-safe.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		String line = time + "\ttype=" + type + "\timei=" + imei + "\tstart_time=" + startTime
				+ "\tsequence_no=" + sequenceNo + "\t" + message + "\n";
		// The class lock keeps lines from concurrent writers in this process from interleaving.
		synchronized (CommonUtils.class) {
			// true appends; the file is created when it doesn't exist.
			try (FileWriter writer = new FileWriter(path, true)) {
				writer.write(line);
			} catch (IOException e) {
				// A failed write is only printed; the caller isn't told.
				e.printStackTrace();
			}
		}
	}

	public static void writeErrorLog(String path, int type, String imei, String startTime,
			int sequenceNo, Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		writeErrorLog(path, type, imei, startTime, sequenceNo, trace.toString());
	}

	/* 0 when there is no such file */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		return file.exists() ? file.length() : 0;
	}
}
