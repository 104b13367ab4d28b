package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for AdMob's interstitial (ad service, not served). An ad loads when asked while the
 * device has a network, and a loaded ad shows once: opened, then closed; a user's tap, which a test
 * plays with tapNextAd, leaves the app before the close.
 */
public class InterstitialAd {
	private static boolean sTapNext = false;

	private final Context mContext;
	private String mAdUnitId;
	private AdListener mListener = new AdListener() {
	};
	private boolean mLoaded = false;

	/** A test's own call: the user taps the next ad shown. */
	public static void tapNextAd() {
		sTapNext = true;
	}

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean isLoading() {
		return false;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * Answers on the calling thread before returning, where AdMob reports the load later; the unit
	 * id is never checked.
	 */
	public void loadAd(AdRequest request) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			return;
		}
		mLoaded = true;
		mListener.onAdLoaded();
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		mListener.onAdOpened();
		if (sTapNext) {
			sTapNext = false;
			mListener.onAdLeftApplication();
		}
		mListener.onAdClosed();
	}
}
