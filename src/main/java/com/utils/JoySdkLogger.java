/*
 * Thin wrappers over android.util.Log that use the SDK's fixed tag unless a tag is given.
 */
package com.utils;

import android.util.Log;

public class JoySdkLogger {
	public static final String TAG = "JoySdk";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
