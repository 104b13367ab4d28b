package com.vungle.publisher;

/**
 * Stand-in for Vungle's event listener (ad service, not served).
 */
public interface EventListener {
	void onAdEnd(boolean wasSuccessfulView);

	void onAdStart();

	void onAdUnavailable(String reason);

	void onAdPlayableChanged(boolean isAdPlayable);

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
