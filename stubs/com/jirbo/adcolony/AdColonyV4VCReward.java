package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's V4VC reward (ad service, not served).
 */
public class AdColonyV4VCReward {
	private final boolean mSuccess;
	private final int mAmount;

	AdColonyV4VCReward(boolean success, int amount) {
		mSuccess = success;
		mAmount = amount;
	}

	public boolean success() {
		return mSuccess;
	}

	public int amount() {
		return mAmount;
	}
}
