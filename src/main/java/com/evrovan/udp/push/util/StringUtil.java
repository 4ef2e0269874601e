package com.evrovan.udp.push.util;

public class StringUtil {

	/* true for a non-empty string of digits */
	public static boolean isNumeric1(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
