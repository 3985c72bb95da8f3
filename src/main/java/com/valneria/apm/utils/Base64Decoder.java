/*
 * Decodes a Base64 string to text, and returns the input unchanged when its UTF-8 bytes cannot be
 * obtained.
 */
package com.valneria.apm.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public abstract class Base64Decoder {
	public static String decode(String message) {
		String result = message;

		try {
			result = new String(Base64.decode(message.getBytes("UTF-8"), Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			TApmLogger.logInfo("decode string error: " + message);
		}

		return result;
	}
}
