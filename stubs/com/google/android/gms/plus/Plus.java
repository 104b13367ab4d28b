package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google+ sign-in (sign-in service, not served): the current person and account name
 * come from the client's account. A client always connects as the device's first Google account,
 * so clearing the default account leaves nothing to clear.
 */
public final class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(client.connectedAccount().name) : null;
		}
	}

	public static class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? client.connectedAccount().name : null;
		}

		/**
		 * Google+ clears the chosen account here, so the next connect lets the user pick another.
		 */
		public void clearDefaultAccount(GoogleApiClient client) {
		}
	}
}
