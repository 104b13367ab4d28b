/*
 * Prepares each test's device and game and offers the steps tests share. startGame resets the
 * singletons and stores that would otherwise leak between tests and starts StubServer. It then
 * gives the device a Google account and Play services, and only after that builds AppActivity. The
 * helpers make the engine's ZenranexSDK calls, wait in Natives for the recorded callback, and let
 * a test change the Play store, remove Play services or answer a page.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.pay.IabHelper;
import com.google.pay.SkuDetails;
import com.zenranex.joy.NetHandler;
import com.zenranex.joy.TransDbHelper;
import com.zenranex.sdk.ZenranexSDK;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * The game as it starts: a device with a Google account and Play services, the stub server, and
 * AppActivity started; natives are recorded in Natives.CALLS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.ShadowZenranexSDK.class, Natives.ShadowAdmob.class, AdShadows.ShadowFBInterstitiaAd.class,
		AdShadows.ShadowAdcolonyVideo.class, AdShadows.ShadowVungleVideo.class })
public abstract class GameTest {
	protected static final Account GOOGLE = new Account("player@example.com", "com.google");

	protected StubServer server;
	protected AppActivity activity;
	protected ShadowAccountManager accounts;

	@Before
	public void startGame() throws Exception {
		Natives.CALLS.clear();
		// Dropping the TransDbHelper singleton makes getInstance open a new helper for this test's
		// activity.
		TransDbHelper.transDbHelper = null;
		IabHelper.clearStore();
		NetHandler.getInstance().logout();
		server = StubServer.start();
		accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()));
		accounts.addAccount(GOOGLE);
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
		// setup takes the activity through create, start and resume, after the account, package
		// and server are in place.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The game's init, as the engine calls it first. */
	protected void initSdk() throws Exception {
		ZenranexSDK.init();
		// Waits for an initCb recorded with status 1, then clears it, so a test's own record
		// starts after init.
		Natives.await("initCb[1");
		Natives.CALLS.clear();
	}

	/** Init, then the game's Google login (type 4). */
	protected void loginWithGoogle() throws Exception {
		initSdk();
		ZenranexSDK.login(4);
		Natives.await("loginCb[1");
	}

	/** The Play store offers gem100 at 4.99 USD. */
	protected static void addGemToStore() {
		// The price is given both as text and as 4990000 micros, which is 4.99 USD.
		IabHelper.addProduct(new SkuDetails("inapp", "gem100", "$4.99", 4990000, "USD", "100 gems", "A pile of gems"));
	}

	protected void uninstallPlayServices() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
	}

	/** The next page the activity started for a result, once it has. */
	protected ShadowActivity.IntentForResult awaitStartedForResult() throws Exception {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		Natives.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivityForResult takes the Intent off the queue, so the
				// one-element array keeps it for the return; the anonymous class could not assign
				// a local.
				started[0] = shadowOf(activity).getNextStartedActivityForResult();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** The page answers, and the activity gets its result. */
	protected void answer(ShadowActivity.IntentForResult page, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(page.intent, resultCode, data);
	}

	/** The single argument of a recorded native call. */
	protected static String arg(String call) {
		// Takes everything between the first '[' and the last character, so bindCb[2] gives 2, and
		// a call with several arguments gives them comma-joined.
		return call.substring(call.indexOf('[') + 1, call.length() - 1);
	}
}
