/*
 * Saves one user string in the private "joy_user" preferences; apply writes it to disk in the
 * background.
 */
package com.utils;

import android.content.Context;

public class SPUtils {
	public static final String USER_FILE = "joy_user";

	public static void saveUserString(Context context, String key, String value) {
		context.getSharedPreferences(USER_FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
