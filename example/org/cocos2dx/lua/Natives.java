/*
 * Replaces the engine's static callbacks with shadows that feed one shared log, CALLS, which tests
 * poll through await. Polling runs the main looper between checks so that answers posted to it get
 * delivered. Nothing ever clears CALLS, so a call recorded earlier still satisfies a later await.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenranex.sdk.ZenranexSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the game engine's side of the native callbacks under Robolectric: each shadow records the
 * call with its arguments, as "name[arg, ...]", and prints it.
 */
public class Natives {
	/**
	 * Callbacks write to it and await reads it; iterating over it must hold its lock, as
	 * synchronizedList requires.
	 */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args) {
		// Arrays.asList gives the bracketed form: record("initCb", 1, "gp", "7") yields initCb[1,
		// gp, 7], and a call with no arguments yields name[].
		String call = name + Arrays.asList(args);
		System.out.println("native " + call);
		CALLS.add(call);
	}

	/** Runs the main looper until condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before the deadline, so one that already holds returns at once
		// without idling the looper.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting; natives so far: " + CALLS);
			}
			// Runs the tasks queued on the main looper, where Volley delivers its answers, then
			// pauses 10 ms before checking again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for a call whose name starts with prefix, and returns the first such call. */
	public static String await(final String prefix) throws Exception {
		final String[] found = new String[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Searches in recording order, so the earliest match wins even when a newer call
				// has the same prefix; a prefix also matches any longer name that starts with it.
				synchronized (CALLS) {
					for (String call : CALLS) {
						if (call.startsWith(prefix)) {
							found[0] = call;
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/**
	 * Robolectric runs these bodies in place of the SDK bridge's methods with the same signatures,
	 * so the callbacks need no native engine.
	 */
	@Implements(ZenranexSDK.class)
	public static class ShadowZenranexSDK {
		@Implementation
		protected static void initCb(int resultCode, String channel, String gameId) {
			record("initCb", resultCode, channel, gameId);
		}

		@Implementation
		protected static void loginCb(int resultCode, String channelName, String uId, String sessionID) {
			record("loginCb", resultCode, channelName, uId, sessionID);
		}

		@Implementation
		protected static void bindCb(int resultCode) {
			record("bindCb", resultCode);
		}

		@Implementation
		protected static void payCb(int resultCode, String orderId, String skuId) {
			record("payCb", resultCode, orderId, skuId);
		}

		@Implementation
		protected static void OnShareUrl(int isSuccess) {
			record("OnShareUrl", isSuccess);
		}

		@Implementation
		protected static void OnSharePic(int isSuccess) {
			record("OnSharePic", isSuccess);
		}

		@Implementation
		protected static void onFBUserInfo(String userid) {
			record("onFBUserInfo", userid);
		}

		@Implementation
		protected static void onFBFriendInfo(String friendInfo) {
			record("onFBFriendInfo", friendInfo);
		}
	}

	@Implements(Admob.class)
	public static class ShadowAdmob {
		@Implementation
		protected static void onCallCPPAdmobAdLoaded() {
			record("onCallCPPAdmobAdLoaded");
		}

		@Implementation
		protected static void onCallCPPAdmobAdFailedToLoad(int errorCode) {
			record("onCallCPPAdmobAdFailedToLoad", errorCode);
		}

		@Implementation
		protected static void onCallCPPAdmobAdClosed() {
			record("onCallCPPAdmobAdClosed");
		}

		@Implementation
		protected static void onCallCPPAdAdmobLeftApplication() {
			record("onCallCPPAdAdmobLeftApplication");
		}

		@Implementation
		protected static void onCallCPPAdmobAdOpened() {
			record("onCallCPPAdmobAdOpened");
		}
	}
}
