package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for Facebook Audience Network's interstitial (ad service, not served). An ad loads when
 * asked while the device has a network, and a loaded ad shows once: displayed, then dismissed; a
 * user's tap, which a test plays with tapNextAd, is reported before the dismissal.
 */
public class InterstitialAd implements Ad {
	private static boolean sTapNext = false;

	private final Context mContext;
	private InterstitialAdListener mListener;
	private boolean mLoaded = false;

	/** A test's own call: the user taps the next ad shown. */
	public static void tapNextAd() {
		sTapNext = true;
	}

	public InterstitialAd(Context context, String placementId) {
		mContext = context;
	}

	public void setAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	/**
	 * Loads at once, calling the listener before returning; the real ad loads in the background.
	 */
	public void loadAd() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			mListener.onError(this, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
			return;
		}
		mLoaded = true;
		mListener.onAdLoaded(this);
	}

	public boolean isAdLoaded() {
		return mLoaded;
	}

	public boolean show() {
		if (!mLoaded) {
			return false;
		}
		mLoaded = false;
		mListener.onInterstitialDisplayed(this);
		// The click and the dismissal are reported within show here, not later from the user.
		if (sTapNext) {
			sTapNext = false;
			mListener.onAdClicked(this);
		}
		mListener.onInterstitialDismissed(this);
		return true;
	}

	public void destroy() {
		mLoaded = false;
	}
}
