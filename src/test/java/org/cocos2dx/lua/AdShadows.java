/*
 * Replaces the ad wrappers' static callbacks through Robolectric, which runs these @Implementation
 * bodies in place of the wrappers' own. Each callback is therefore written to Natives.CALLS as its
 * name and arguments and never reaches the engine. GameTest lists these shadows in its @Config,
 * and a shadow method takes effect only while its name and parameters match the wrapper's.
 */
package org.cocos2dx.lua;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the ad wrappers' native callbacks, as the engine would receive them.
 */
public class AdShadows {
	@Implements(FBInterstitiaAd.class)
	public static class ShadowFBInterstitiaAd {
		@Implementation
		protected static void onCallCPPFBAdLoaded() {
			Natives.record("onCallCPPFBAdLoaded");
		}

		@Implementation
		protected static void onCallCPPFBAdFailedToLoad(int errorCode) {
			Natives.record("onCallCPPFBAdFailedToLoad", errorCode);
		}

		@Implementation
		protected static void onCallCPPFBAdClosed() {
			Natives.record("onCallCPPFBAdClosed");
		}

		@Implementation
		protected static void onCallCPPFBAdOpened() {
			Natives.record("onCallCPPFBAdOpened");
		}

		@Implementation
		protected static void onCallCPPFBAdLeftApplication() {
			Natives.record("onCallCPPFBAdLeftApplication");
		}
	}

	@Implements(AdcolonyVideo.class)
	public static class ShadowAdcolonyVideo {
		@Implementation
		protected static void onAdColonyV4VCReward(int amount) {
			// The amount is the only argument, recorded as onAdColonyV4VCReward[1] for an amount
			// of 1.
			Natives.record("onAdColonyV4VCReward", amount);
		}

		@Implementation
		protected static void onAdColonyAdAttemptFinished(String zoneid) {
			Natives.record("onAdColonyAdAttemptFinished", zoneid);
		}

		@Implementation
		protected static void onAdColonyAdStartedInZone(String zoneid) {
			Natives.record("onAdColonyAdStartedInZone", zoneid);
		}
	}

	@Implements(VungleVideo.class)
	public static class ShadowVungleVideo {
		@Implementation
		protected static void vungleSDKwillCloseProductSheet() {
			Natives.record("vungleSDKwillCloseProductSheet");
		}

		@Implementation
		protected static void onvungleSDKwillCloseAdWithViewInfo(int completedView, int watchedMillis,
				int videoDurationMillis) {
			// The three ints are recorded in this order, which is how AdJobsTest reads 1, 15000,
			// 15000.
			Natives.record("onvungleSDKwillCloseAdWithViewInfo", completedView, watchedMillis, videoDurationMillis);
		}

		@Implementation
		protected static void onvungleSDKwillShowAd() {
			Natives.record("onvungleSDKwillShowAd");
		}
	}
}
