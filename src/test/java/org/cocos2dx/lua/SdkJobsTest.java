/*
 * Calls ZenranexSDK's static entry points the way the engine does and reads each answer back from
 * the recorded natives, matched as whole strings. Login, bind and pay go to StubServer. The
 * Facebook jobs need a device account of AccessToken's type whose token the server also knows.
 * Natives.CALLS is cleared before a repeated call so the await finds the new answer, not the
 * earlier one.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.zenranex.joy.NetHandler;
import com.zenranex.joy.TransDbHelper;
import com.zenranex.sdk.ZenranexSDK;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The jobs the game reaches through ZenranexSDK, with the engine's natives recorded.
 */
public class SdkJobsTest extends GameTest {
	/**
	 * A successful login: status 1, the channel haiwai, then two ids, one starting with U and one
	 * with S, each followed by digits.
	 */
	private static final String LOGIN_OK = "loginCb\\[1, haiwai, U\\d+, S\\d+\\]";

	private ShadowActivity.IntentForResult openStorePageForGem() throws Exception {
		addGemToStore();
		loginWithGoogle();
		ZenranexSDK.pay(1, "gem100", "cp-info");
		return awaitStartedForResult();
	}

	private void addFacebookAccount(String token) {
		Account facebook = new Account("Ann", AccessToken.ACCOUNT_TYPE);
		accounts.addAccount(facebook);
		AccountManager.get(activity).setAuthToken(facebook, AccessToken.ACCOUNT_TYPE, token);
		// The server's user always has fb-token, so the token given to the device account decides
		// whether the server accepts it.
		server.addFacebookUser("1001", "Ann", "fb-token");
	}

	@Test
	public void initReportsChannelAndGameIdFromTheManifest() throws Exception {
		ZenranexSDK.init();
		assertEquals("initCb[1, haiwai, 1001]", Natives.await("initCb"));
	}

	@Test
	public void loginWithGoogleAsTypes4And7() throws Exception {
		initSdk();
		ZenranexSDK.login(4);
		String plusLogin = Natives.await("loginCb");
		assertTrue(plusLogin, plusLogin.matches(LOGIN_OK));
		Natives.CALLS.clear();
		ZenranexSDK.login(7);
		String personLogin = Natives.await("loginCb");
		assertTrue(personLogin, personLogin.matches(LOGIN_OK));
		// Type 7 must log in with a different id than type 4, though both use the same Google
		// account.
		assertNotEquals("type 7 logs in with the person's id", plusLogin, personLogin);
	}

	@Test
	public void loginWithoutGoogleAccountFails() throws Exception {
		accounts.removeAllAccounts();
		initSdk();
		ZenranexSDK.login(4);
		assertEquals("loginCb[0, haiwai, , ]", Natives.await("loginCb"));
	}

	@Test
	public void bindAnswersEachServerCode() throws Exception {
		loginWithGoogle();
		// After the logout, binding the Google account that already has a user is expected to give
		// code 2.
		ZenranexSDK.logout();
		ZenranexSDK.bind(4);
		assertEquals("the account is the first user's", "bindCb[2]", Natives.await("bindCb"));

		accounts.removeAllAccounts();
		accounts.addAccount(new Account("second@example.com", "com.google"));
		Natives.CALLS.clear();
		ZenranexSDK.bind(4);
		// A second Google account with no user binds with code 1, and binding it again gives 3.
		assertEquals("bindCb[1]", Natives.await("bindCb"));
		Natives.CALLS.clear();
		ZenranexSDK.bind(4);
		assertEquals("the guest has a Google account now", "bindCb[3]", Natives.await("bindCb"));
	}

	@Test
	public void logoutForgetsTheUser() throws Exception {
		loginWithGoogle();
		ZenranexSDK.logout();
		assertEquals("", NetHandler.getInstance().getUserId());
	}

	@Test
	public void payWithGooglePlay() throws Exception {
		ShadowActivity.IntentForResult page = openStorePageForGem();
		assertEquals(10001, page.requestCode);
		answer(page, Activity.RESULT_OK, new Intent());
		String paid = Natives.await("payCb");
		// Success reports status 1, an order id of M and digits, and the product, and the pending
		// purchase row is expected to be gone.
		assertTrue(paid, paid.matches("payCb\\[1, M\\d+, gem100\\]"));
		assertTrue(TransDbHelper.getInstance(activity).select().isEmpty());
	}

	@Test
	public void ongoingPurchaseIsRecoveredAfterAFailedVerification() throws Exception {
		ShadowActivity.IntentForResult page = openStorePageForGem();
		// The test expects the app's requests to follow http.proxyPort, so a port that was just
		// closed makes verification fail; setProperty rejects null, so the property must already
		// be set.
		String serverPort = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		answer(page, Activity.RESULT_OK, new Intent());
		Natives.await("payCb[0");
		// The port is restored only after the failure has been seen, so the retry below reaches
		// the server again; the unverified purchase stays stored.
		System.setProperty("http.proxyPort", serverPort);
		assertEquals(1, TransDbHelper.getInstance(activity).select().size());

		ZenranexSDK.checkOngoingPurchases("gem100");
		// The recovered purchase is expected with NULL as its order and a trailing space after the
		// product, and its row removed.
		assertEquals("payCb[1, NULL, gem100 ]", Natives.await("payCb[1"));
		assertTrue(TransDbHelper.getInstance(activity).select().isEmpty());
	}

	@Test
	public void shareLinkNeedsAKnownFacebookToken() throws Exception {
		initSdk();
		ZenranexSDK.facebookShareContentURL("http://game.example/", "Title", "Text", "http://game.example/icon.png");
		assertEquals("no Facebook account", "OnShareUrl[0]", Natives.await("OnShareUrl"));
		addFacebookAccount("stale-token");
		Natives.CALLS.clear();
		ZenranexSDK.facebookShareContentURL("http://game.example/", "Title", "Text", "http://game.example/icon.png");
		assertEquals("Graph refuses the token", "OnShareUrl[0]", Natives.await("OnShareUrl"));
		// An Account with the same name and type equals the one added, so this replaces the stale
		// token with the one the server knows.
		AccountManager.get(activity).setAuthToken(new Account("Ann", AccessToken.ACCOUNT_TYPE), AccessToken.ACCOUNT_TYPE, "fb-token");
		Natives.CALLS.clear();
		ZenranexSDK.facebookShareContentURL("http://game.example/", "Title", "Text", "http://game.example/icon.png");
		assertEquals("OnShareUrl[1]", Natives.await("OnShareUrl"));
	}

	@Test
	public void shareImage() throws Exception {
		addFacebookAccount("fb-token");
		initSdk();
		ZenranexSDK.facebookShareImage("http://game.example/shot.png", "My castle", "http://game.example/");
		assertEquals("OnSharePic[1]", Natives.await("OnSharePic"));
	}

	@Test
	public void facebookUserInfo() throws Exception {
		addFacebookAccount("fb-token");
		initSdk();
		ZenranexSDK.getFacebookUserInfo();
		assertEquals("onFBUserInfo[1001]", Natives.await("onFBUserInfo"));
	}

	@Test
	public void facebookFriendsPageForwardAndBack() throws Exception {
		addFacebookAccount("fb-token");
		// Thirty friends fill one page of 25 and a second page of 5, so the first answer has a
		// next page and the second does not.
		for (int i = 0; i < 30; i++) {
			server.addFacebookUser("f" + i, "Friend " + i, null);
			server.addFacebookFriend("1001", "f" + i);
		}
		// Adds f0 again, with a name holding a surrogate pair; the test expects this later name to
		// win and to come back intact through Graph's escaping.
		server.addFacebookUser("f0", "\uD842\uDFB7\u7530 Ann", null);
		initSdk();
		ZenranexSDK.getFacebookUserInfo();
		JSONObject first = new JSONObject(arg(Natives.await("onFBFriendInfo")));
		assertEquals(25, first.getJSONArray("data").length());
		assertEquals("a name outside the BMP, escaped by Graph", "\uD842\uDFB7\u7530 Ann",
				first.getJSONArray("data").getJSONObject(0).getString("name"));
		assertTrue(first.getBoolean("isNextPage"));
		assertEquals(1, first.getInt("resultCode"));

		Natives.CALLS.clear();
		ZenranexSDK.getNextLimitInfo();
		JSONObject next = new JSONObject(arg(Natives.await("onFBFriendInfo")));
		assertEquals("f25", next.getJSONArray("data").getJSONObject(0).getString("id"));
		assertEquals(false, next.getBoolean("isNextPage"));

		Natives.CALLS.clear();
		ZenranexSDK.getPreviousLimitInfo();
		JSONObject previous = new JSONObject(arg(Natives.await("onFBFriendInfo")));
		assertEquals("f0", previous.getJSONArray("data").getJSONObject(0).getString("id"));
	}

	@Test
	public void noFacebookFriendsGiveResultCode0() throws Exception {
		addFacebookAccount("fb-token");
		initSdk();
		ZenranexSDK.getFacebookUserInfo();
		JSONObject page = new JSONObject(arg(Natives.await("onFBFriendInfo")));
		// With no friends an answer still comes, with resultCode 0 and no next page.
		assertEquals(0, page.getInt("resultCode"));
		assertEquals(false, page.getBoolean("isNextPage"));
	}
}
