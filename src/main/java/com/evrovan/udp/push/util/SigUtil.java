package com.evrovan.udp.push.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The request signature: the JSON's keys in order, each as key=value, then the app key, digested
 * with MD5 (lower-case hex). The server's own algorithm isn't known.
 */
public class SigUtil {

	public static String calculateSig(JSONObject json, String key) {
		List<String> names = new ArrayList<String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			names.add(keys.next());
		}
		Collections.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(name).append('=').append(json.opt(name));
		}
		sb.append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
