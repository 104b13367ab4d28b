package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request (ad service, not served). ERROR_CODE_NETWORK_ERROR is the
 * failure an ad reports when the device has no network.
 */
public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
