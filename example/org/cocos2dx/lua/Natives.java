package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenranex.sdk.ZenranexSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the game engine's side of the native callbacks under Robolectric: each shadow records the
 * call with its arguments, as "name[arg, ...]", and prints it.
 */
public class Natives {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args) {
		String call = name + Arrays.asList(args);
		System.out.println("native " + call);
		CALLS.add(call);
	}

	/**
	 * Runs the main looper until a call whose name starts with prefix is recorded, and returns the
	 * first such call; fails after ten seconds.
	 */
	public static String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (CALLS) {
				for (String call : CALLS) {
					if (call.startsWith(prefix)) {
						return call;
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("No native call " + prefix + " in " + CALLS);
	}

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
