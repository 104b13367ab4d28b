package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad error (ad service, not served).
 */
public class AdError {
	public static final int NETWORK_ERROR_CODE = 1000;

	private final int mErrorCode;

	/**
	 * The message is dropped here; the real class returns it from getErrorMessage.
	 */
	public AdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
