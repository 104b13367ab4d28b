package com.google.android.gms.plus.model.people;

/**
 * Stand-in for a Google+ profile (sign-in service, not served), made from the account's name; its
 * id is a number derived from that name.
 */
public class Person {
	private final String mAccountName;

	public Person(String accountName) {
		mAccountName = accountName;
	}

	public String getAboutMe() {
		return null;
	}

	public String getDisplayName() {
		return mAccountName;
	}

	public String getId() {
		return String.valueOf(mAccountName.hashCode() & 0x7fffffff);
	}

	public String getName() {
		return mAccountName;
	}

	public String getNickname() {
		return null;
	}
}
