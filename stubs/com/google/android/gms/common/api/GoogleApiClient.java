package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for Google Play services' API client (sign-in service, not served). It connects at
 * once as the device's first Google account; without Play services or without such an account
 * the connection fails, with no resolution.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private Account mAccount;

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	/** The stand-in's own: the account this client is connected as, or null. */
	public Account connectedAccount() {
		return mAccount;
	}

	/**
	 * Calls back before returning, where Play services connects asynchronously and isConnecting
	 * answers true meanwhile.
	 */
	public void connect() {
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		if (available != ConnectionResult.SUCCESS || accounts.length == 0) {
			mFailedListener.onConnectionFailed(new ConnectionResult(
					available != ConnectionResult.SUCCESS ? available : ConnectionResult.SIGN_IN_REQUIRED));
			return;
		}
		mAccount = accounts[0];
		mCallbacks.onConnected(null);
	}

	public void disconnect() {
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}

	public boolean isConnecting() {
		return false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	/**
	 * Reconnects as the same first account; Play services first clears the chosen account so the
	 * user can pick another.
	 */
	public void clearDefaultAccountAndReconnect() {
		reconnect();
	}
}
