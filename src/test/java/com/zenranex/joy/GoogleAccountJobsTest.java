/*
 * Each test works on the GameTest activity and collects results with Answer objects, read back as
 * JSON. The login, bind and Play Games tests call initSdk first because they go through the
 * server. The share test does not, since its results arrive only through onActivityResult.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.PlusShare;

import org.cocos2dx.lua.Answer;
import org.cocos2dx.lua.GameTest;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * GoogleAuthApp's own jobs: login and bind with the device account's token, Google+ shares and
 * Play Games sign-in.
 */
public class GoogleAccountJobsTest extends GameTest {
	private static final String TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";

	@Test
	public void deviceAccountTokenBindsThenLogsIn() throws Exception {
		// Seeds a token for the GOOGLE account under TOKEN_TYPE before init; the bind and login
		// below are expected to succeed with it.
		AccountManager.get(activity).setAuthToken(GOOGLE, TOKEN_TYPE, "google-token");
		initSdk();
		GoogleAuthApp auth = new GoogleAuthApp();
		Answer bind = new Answer();
		auth.bind(activity, bind);
		// Bind runs before any login, so it attaches the account to the device's guest user, whose
		// id is kept for the comparison below.
		String guest = bind.await(1).getString("userid");
		assertTrue(bind.ok);
		Answer login = new Answer();
		auth.login(activity, login);
		JSONObject user = login.await(1);
		assertTrue(login.ok);
		assertEquals("the bound account logs in as the guest", guest, user.getString("userid"));
		assertEquals(guest, NetHandler.getInstance().getUserId());
	}

	@Test
	public void deviceAccountCallsFailWithoutAccountOrPlayServices() throws Exception {
		initSdk();
		GoogleAuthApp auth = new GoogleAuthApp();
		uninstallPlayServices();
		Answer login = new Answer();
		auth.login(activity, login);
		// With Play services uninstalled, the login fails with joyCode 5.
		assertEquals(5, login.await(1).getInt("joyCode"));

		// Play services are still uninstalled here, so these calls run with neither an account nor
		// Play services; bind fails with joyCode 5 as well.
		accounts.removeAllAccounts();
		login = new Answer();
		auth.login(activity, login);
		assertEquals(5, login.await(1).getInt("joyCode"));
		Answer bind = new Answer();
		auth.bind(activity, bind);
		assertFalse(bind.ok);
		assertEquals(5, bind.await(1).getInt("joyCode"));
	}

	@Test
	public void googlePlusSharesAnswerThroughOnActivityResult() throws Exception {
		GoogleAuthApp auth = new GoogleAuthApp();
		Answer link = new Answer();
		auth.shareGooglePlusLink(activity, "http://game.example/", "Come and play", link);
		ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
		// The share page is started for a result, and this request code routes its answer when it
		// is fed back to onActivityResult.
		assertEquals(30002, page.requestCode);
		assertEquals("Come and play", page.intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://game.example/", page.intent.getStringExtra(PlusShare.EXTRA_CONTENT_URL));
		auth.onActivityResult(activity, page.requestCode, Activity.RESULT_OK, null);
		assertTrue(link.count == 1 && link.ok);

		Answer photo = new Answer();
		auth.shareGooglePlusPhoto(activity, "/sdcard/shot.png", "My castle", photo);
		page = shadowOf(activity).getNextStartedActivityForResult();
		// The local path is passed on as a file URI.
		assertEquals(Uri.parse("file:///sdcard/shot.png"), page.intent.getParcelableExtra(Intent.EXTRA_STREAM));
		auth.onActivityResult(activity, page.requestCode, Activity.RESULT_CANCELED, null);
		// A cancelled share answers exactly once, with ok false.
		assertTrue(photo.count == 1 && !photo.ok);
	}

	@Test
	public void playGamesSignIn() throws Exception {
		initSdk();
		Answer login = new Answer();
		new GoogleAuthApp().loginGoogleGames(activity, login);
		JSONObject user = login.await(1);
		assertTrue(login.ok);
		// Sign-in also leaves NetHandler holding the same user id, as a loginThird does.
		assertEquals(user.getString("userid"), NetHandler.getInstance().getUserId());
	}
}
