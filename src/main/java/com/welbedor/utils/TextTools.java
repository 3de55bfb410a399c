/*
 * Checks mainland mobile numbers and masks runs of characters in text shown to the user.
 */
package com.welbedor.utils;

import java.util.regex.Pattern;

/**
 * 文本工具。
 */
public class TextTools {

	/**
	 * 中国大陆手机号：1开头，第二位3-9，共11位数字。
	 */
	private static final Pattern TEL = Pattern.compile("1[3-9]\\d{9}");

	/**
	 * False for null or empty text; surrounding spaces are not allowed.
	 */
	public static boolean isTel(String tel) {
		if (tel == null || tel.length() == 0) {
			return false;
		}
		// matches() needs the whole string to fit, so "+8613812345678" and "12812345678" both
		// fail.
		return TEL.matcher(tel).matches();
	}

	/**
	 * Replaces count characters from start, each with mask, e.g. replace(3, 4, "13812345678", "*")
	 * gives "138****5678". The range is cut to the text's length; null stays null.
	 */
	public static String replace(int start, int count, String src, String mask) {
		if (src == null || start < 0 || start >= src.length() || count <= 0) {
			return src;
		}
		// An overlong count stops at the end: replace(7, 10, "13812345678", "*") gives
		// "1381234****".
		int end = Math.min(src.length(), start + count);
		StringBuilder sb = new StringBuilder(src.substring(0, start));
		for (int i = start; i < end; i++) {
			// The whole mask string goes in for each character, so a two-character mask doubles
			// the length of the masked part.
			sb.append(mask);
		}
		sb.append(src.substring(end));
		return sb.toString();
	}
}
