/*
 * Runs the game's ad wrappers against the ad SDK classes and checks the exact order of the native
 * callbacks recorded in Natives.CALLS. Showing runs synchronously, so each list is compared right
 * after the call. The JoyAd tests instead poll for Robolectric's latest dialog.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.zenranex.ad.JoyAd;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad wrappers and the JoyAd dialog, run from the game's side after AppActivity has started.
 */
public class AdJobsTest extends GameTest {
	@After
	public void closeJoyAd() {
		// JoyAd is a singleton, so a dialog left open would carry into the next test.
		JoyAd.getInstance().dismissAd();
	}

	@Test
	public void admobInterstitialLoadsThenShows() {
		// With nothing loaded, AdShow is expected only to load: one Loaded call and no Opened.
		Admob.getInstance().AdShow(activity);
		assertEquals("nothing loaded: AdShow loads", Arrays.asList("onCallCPPAdmobAdLoaded[]"), Natives.CALLS);
		assertTrue(Admob.getInstance().GetIsAdmobLoad());
		com.google.android.gms.ads.InterstitialAd.tapNextAd();
		Admob.getInstance().AdShow(activity);
		assertEquals(Arrays.asList("onCallCPPAdmobAdLoaded[]", "onCallCPPAdmobAdOpened[]",
				"onCallCPPAdAdmobLeftApplication[]", "onCallCPPAdmobAdClosed[]"), Natives.CALLS);
		assertFalse(Admob.getInstance().GetIsAdmobLoad());

		// After the clear, the list starts from this load; no LeftApplication is expected, because
		// the tap was spent on the earlier show.
		Natives.CALLS.clear();
		Admob.getInstance().LoadAd(activity);
		Admob.getInstance().AdShow(activity);
		assertEquals("the tap is reported once", Arrays.asList("onCallCPPAdmobAdLoaded[]", "onCallCPPAdmobAdOpened[]",
				"onCallCPPAdmobAdClosed[]"), Natives.CALLS);
	}

	@Test
	public void admobLoadFailsWithoutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the load fail with recorded code 2, and nothing stays
		// loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		Admob.getInstance().LoadAd(activity);
		assertEquals(Arrays.asList("onCallCPPAdmobAdFailedToLoad[2]"), Natives.CALLS);
		assertFalse(Admob.getInstance().GetIsAdmobLoad());
	}

	@Test
	public void facebookInterstitialIsDroppedAfterItCloses() {
		FBInterstitiaAd.getInstance().LoadFbInterstitialAd(activity);
		assertTrue(FBInterstitiaAd.getInstance().GetIsFBLoad());
		com.facebook.ads.InterstitialAd.tapNextAd();
		FBInterstitiaAd.getInstance().AdShow(activity);
		assertFalse(FBInterstitiaAd.getInstance().GetIsFBLoad());
		// Nothing is loaded now, so this second AdShow is expected to add one Loaded and no second
		// Opened.
		FBInterstitiaAd.getInstance().AdShow(activity);
		assertEquals("a new ad loads after the close", Arrays.asList("onCallCPPFBAdLoaded[]", "onCallCPPFBAdOpened[]",
				"onCallCPPFBAdLeftApplication[]", "onCallCPPFBAdClosed[]", "onCallCPPFBAdLoaded[]"), Natives.CALLS);
	}

	@Test
	public void adColonyRewardedVideoInAConfiguredZone() {
		// Only the configured zone reports a loaded video; any other zone id gives false.
		assertTrue(AdcolonyVideo.getInstance().IsAdcolonyLoad("YOUR_ADCOLONY_ZONE_ID"));
		assertFalse(AdcolonyVideo.getInstance().IsAdcolonyLoad("another zone"));
		AdcolonyVideo.getInstance().AdColonyShow("YOUR_ADCOLONY_ZONE_ID");
		assertEquals(Arrays.asList("onAdColonyAdStartedInZone[YOUR_ADCOLONY_ZONE_ID]", "onAdColonyV4VCReward[1]",
				"onAdColonyAdAttemptFinished[YOUR_ADCOLONY_ZONE_ID]"), Natives.CALLS);
	}

	@Test
	public void vungleVideo() {
		assertTrue(VungleVideo.getInstance().IsVungleLoad());
		VungleVideo.getInstance().VungleShow();
		// The close reports a completed view, 15000 ms watched of 15000 ms, in ShadowVungleVideo's
		// argument order.
		assertEquals(Arrays.asList("onvungleSDKwillShowAd[]", "onvungleSDKwillCloseAdWithViewInfo[1, 15000, 15000]",
				"vungleSDKwillCloseProductSheet[]"), Natives.CALLS);
	}

	private Dialog showJoyAd(String appKey) throws Exception {
		JoyAd.getInstance().showAd(activity, "app-1", appKey, true);
		// Polls until Robolectric's latest dialog is showing, then returns that dialog.
		Natives.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void joyAdShowsTheServersImageAndOkOpensItsApk() throws Exception {
		server.addAdApp("app-1", "key-1");
		Dialog dialog = showJoyAd("key-1");
		final ImageView image = dialog.findViewById(R.id.img);
		// The image may arrive after the dialog shows, so the test waits for a drawable before
		// pressing ok.
		Natives.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		Intent apk = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertTrue(apk.getDataString(), apk.getDataString().matches("http://asia\\.adserver\\.example/apk/AD\\d+\\.apk"));
	}

	@Test
	public void joyAdCancelDismissAndAWrongKey() throws Exception {
		server.addAdApp("app-1", "key-1");
		Dialog dialog = showJoyAd("key-1");
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The field now holds a new AppActivity, and showAd on it must build a new dialog rather
		// than reuse the old activity's.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		Dialog again = showJoyAd("key-1");
		assertNotSame("the new activity gets its own dialog", dialog, again);
		JoyAd.getInstance().dismissAd();
		assertFalse(again.isShowing());

		// After the reset, any dialog found can only come from the wrong-key call.
		ShadowDialog.reset();
		JoyAd.getInstance().showAd(activity, "app-1", "wrong key", true);
		// There is no event to wait for when no dialog should appear, so the main looper is idled
		// for about a second, in 10 ms steps, before the check.
		for (int i = 0; i < 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull("the server refuses the sign", ShadowDialog.getLatestDialog());
	}
}
