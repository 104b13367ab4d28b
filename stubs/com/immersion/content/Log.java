package com.immersion.content;

/**
 * Stand-in for the logger the Vungle SDK ships: writes to android.util.Log.
 */
public class Log {
	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}
}
