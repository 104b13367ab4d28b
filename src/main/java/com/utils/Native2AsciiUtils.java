/*
 * Reads manifest meta-data and picks a fallback device id; NetHandler uses getMetaData for the
 * game id and channel.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.third.DeviceInfo;

import java.util.UUID;

public class Native2AsciiUtils {

	/**
	 * The application's meta-data value as text, "" when it is missing.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// String.valueOf turns non-text values into text, so an integer meta-data value 42
				// becomes "42".
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The device id used when the Wi-Fi MAC is unusable: the Android id, or a new random id.
	 */
	public static String getDeviceIdM(Activity activity) {
		String androidId = DeviceInfo.getAndroidID(activity);
		if (androidId == null || "".equals(androidId)) {
			// A new UUID on each call, so two calls made without an Android id give different ids.
			return UUID.randomUUID().toString();
		}
		return androidId;
	}
}
