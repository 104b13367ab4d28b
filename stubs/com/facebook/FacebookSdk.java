package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start (sign-in service, not served): keeps the application
 * context that AccessToken reads the device's Facebook account from.
 */
public final class FacebookSdk {
	static Context sContext;

	/**
	 * Only keeps the context here; the real call also loads the SDK's settings.
	 */
	public static void sdkInitialize(Context context) {
		sContext = context.getApplicationContext();
	}
}
