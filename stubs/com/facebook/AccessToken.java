package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;

/**
 * Stand-in for the Facebook access token (sign-in service, not served): the current token is the
 * auth token of the device's Facebook account (AccountManager type com.facebook.auth.login, token
 * type the same); there is none without such an account or before FacebookSdk.sdkInitialize.
 */
public class AccessToken {
	public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	private final String mToken;

	private AccessToken(String token) {
		mToken = token;
	}

	/**
	 * Reads the device account's auth token here; the real SDK returns the token it cached at
	 * login.
	 */
	public static AccessToken getCurrentAccessToken() {
		if (FacebookSdk.sContext == null) {
			return null;
		}
		AccountManager am = AccountManager.get(FacebookSdk.sContext);
		Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
		String token = accounts.length == 0 ? null : am.peekAuthToken(accounts[0], ACCOUNT_TYPE);
		return token == null ? null : new AccessToken(token);
	}

	public String getToken() {
		return mToken;
	}
}
