package com.vungle.publisher;

import android.content.Context;

/**
 * Stand-in for the Vungle publisher SDK (ad service, not served). After init an ad is playable;
 * playing it shows the whole video: started, the view info, then the end.
 */
public class VunglePub {
	/** The length of the stand-in's video. */
	static final int VIDEO_DURATION_MILLIS = 15000;

	private static final VunglePub sInstance = new VunglePub();
	private EventListener[] mListeners = new EventListener[0];
	private boolean mPlayable = false;

	public static VunglePub getInstance() {
		return sInstance;
	}

	public boolean init(Context context, String appId) {
		mPlayable = true;
		return true;
	}

	public void setEventListeners(EventListener... listeners) {
		mListeners = listeners;
	}

	public boolean isAdPlayable() {
		return mPlayable;
	}

	/**
	 * Callbacks run at once on the calling thread; Vungle reports them while its video plays.
	 */
	public void playAd(AdConfig config) {
		for (EventListener listener : mListeners) {
			listener.onAdStart();
			listener.onVideoView(true, VIDEO_DURATION_MILLIS, VIDEO_DURATION_MILLIS);
			listener.onAdEnd(true);
		}
	}
}
