package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's interstitial listener (ad service, not served).
 */
public interface InterstitialAdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);

	void onAdClicked(Ad ad);
}
