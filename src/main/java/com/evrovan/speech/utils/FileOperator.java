package com.evrovan.speech.utils;

import java.io.File;

public class FileOperator {

	/**
	 * false for a null path, a missing file or a delete that fails.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
