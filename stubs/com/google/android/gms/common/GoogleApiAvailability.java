package com.google.android.gms.common;

import android.app.Activity;

/**
 * Stand-in for Google Play services' availability helper (sign-in service, not served): shows the
 * error dialog for the errors a user can recover from.
 */
public class GoogleApiAvailability {
	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return sInstance;
	}

	public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
		if (!GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
			return false;
		}
		// Shows a plain Dialog, where Play services shows a DialogFragment.
		GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode).show();
		return true;
	}
}
