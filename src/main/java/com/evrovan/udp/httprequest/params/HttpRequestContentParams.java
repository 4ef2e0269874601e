package com.evrovan.udp.httprequest.params;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 请求的内容参数: 文本参数和文件参数
 */
public class HttpRequestContentParams {
	/**
	 * Insertion order is the order the params are sent in; a repeated name replaces its value in
	 * place.
	 */
	private final LinkedHashMap<String, String> mTextParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> mFileParams = new LinkedHashMap<String, File>();

	public void addTextParams(String name, String value) {
		mTextParams.put(name, value);
	}

	public void addFileParams(String name, File file) {
		mFileParams.put(name, file);
	}

	/**
	 * Both getters return the live maps, and changes to them reach the request.
	 */
	public LinkedHashMap<String, String> getTextParams() {
		return mTextParams;
	}

	public LinkedHashMap<String, File> getFileParams() {
		return mFileParams;
	}
}
