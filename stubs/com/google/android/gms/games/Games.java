package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games (sign-in service, not served): the signed-in player is the
 * client's account.
 */
public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static String getCurrentAccountName(GoogleApiClient client) {
		return client.isConnected() ? client.connectedAccount().name : null;
	}
}
