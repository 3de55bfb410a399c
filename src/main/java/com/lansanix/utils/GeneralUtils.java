/*
 * Provides lower-case hex MD5 and two uses of it: signing a POST form and naming cached image
 * files. buildHttpPostParams changes the caller's list in place and returns that same list.
 */
package com.lansanix.utils;

import com.lansanix.core.ApiConstant;
import com.lansanix.core.domain.NameValue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.apache.http.NameValuePair;

public class GeneralUtils {

	/**
	 * Adds the nns_sign pair to the form and returns it. sign = MD5 of the concatenated MD5s of all
	 * values in list order, taken before nns_sign is added; a null value counts as "".
	 */
	public static List<NameValuePair> buildHttpPostParams(List<NameValuePair> params) {
		StringBuffer sb = new StringBuffer();
		for (NameValuePair pair : params) {
			// Each value is hashed on its own before the hashes are joined, so the same values in
			// another order give another signature.
			sb.append(MD5(pair.getValue()));
		}
		params.add(new NameValue(ApiConstant.API_SIGN, MD5(sb.toString())));
		return params;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null is taken as "".
	 */
	public static String MD5(String in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bs = md.digest((in == null ? "" : in).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bs) {
				// Each byte gives two hex digits, high nibble first; the 0xf masks undo sign
				// extension, so the byte 0xA5 yields "a5".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// every Java runtime has MD5
			return "";
		}
	}

	/**
	 * Disk-cache file name for an image URL: the MD5 of the URL, so it is fixed and file-system safe.
	 */
	public static String getImageNameFromUrl(String url) {
		return MD5(url);
	}
}
