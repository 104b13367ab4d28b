/*
 * Drives one end-to-end session that depends on call order. The stub server runs before anything
 * uses the network. The Google account and the Play services package are put on the shadow device
 * before the activity is built. Each await blocks on its recorded callback before the next SDK
 * call starts. The two ad calls are not awaited, so their callbacks are only printed as they
 * arrive.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.zenranex.sdk.ZenranexSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The example: plays the game engine under Robolectric against the stub server. It starts
 * AppActivity on a device with a Google account and Play services, then calls ZenranexSDK.init,
 * ZenranexSDK.login(4) and shows an AdMob interstitial (the first AdShow loads, the second shows),
 * printing each native callback with its arguments. Run it with
 * mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.ShadowZenranexSDK.class, Natives.ShadowAdmob.class })
public class Example {
	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The shadowed AccountManager and PackageManager make the device look signed in with Play
		// services installed, with no real account or package behind them.
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		ZenranexSDK.init();
		Natives.await("initCb");
		ZenranexSDK.login(4);
		Natives.await("loginCb");
		// Both calls go to the same Admob instance, and their callbacks appear in the printed
		// native log.
		Admob.getInstance().AdShow(activity);
		Admob.getInstance().AdShow(activity);
		server.stop();
	}
}
