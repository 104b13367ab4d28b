/*
 * Stateless text helpers for Base64, URL encoding, MD5 hashing and opening a link in a viewer.
 */
package com.android.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SysUtils {

	public static String getBase64Encode(String text) {
		// Uses the platform's default charset and NO_WRAP, so the result is a single line with no
		// line breaks.
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	public static String getBase64Decode(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT));
	}

	public static String getURLEncode(String text) {
		try {
			// Form encoding: a space becomes "+", and each reserved character becomes %XX for each
			// of its UTF-8 bytes.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The MD5 of the text's UTF-8 bytes, as lowercase hex.
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive and %02x pads to two digits:
				// byte -1 gives "ff" and 10 gives "0a", so the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
