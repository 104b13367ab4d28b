package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's ad listener (ad service, not served).
 */
public interface AdColonyAdListener {
	void onAdColonyAdAttemptFinished(AdColonyAd ad);

	void onAdColonyAdStarted(AdColonyAd ad);
}
