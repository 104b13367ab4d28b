/*
 * Every public call needs init first. init keeps the activity and listener that later calls use,
 * starts the Google, billing and Facebook helpers, and through NetHandler.init builds the request
 * queue that the Graph calls share. Results reach the listener asynchronously with a numeric code:
 * login and bind wrap their answers with withJoyCode, pay echoes the caller's code, and Graph
 * calls report under their share code. getMyMsg chains two Graph requests, and onActivityResult
 * must be forwarded for billing and sign-in results to arrive.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.utils.JoySdkLogger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's facade: Google sign-in, Google Play billing and the Facebook Graph calls, with their
 * results reported to the one JoySdkListener given to init.
 */
public class JoySdk {
	public static final String GRAPH_HOST = "http://graph.facebook.com/";
	public static final int FRIENDS_LIMIT = 25;

	private static JoySdk sInstance = null;

	/**
	 * Package-visible because NetHandler's leak recovery reports through it; it is null until
	 * init, so no callback may arrive before init.
	 */
	JoySdkListener mListener;
	/**
	 * Set by init and used by logOut, pay and onActivityResult.
	 */
	private Activity mActivity;
	private final GoogleAuthApp mGoogleAuthApp = new GoogleAuthApp();
	private final GooglePay mGooglePay = new GooglePay();

	public static synchronized JoySdk getInstance() {
		if (sInstance == null) {
			sInstance = new JoySdk();
		}
		return sInstance;
	}

	/**
	 * Starts Google sign-in, Google Play billing and the Facebook token, then the server's init,
	 * whose answer is reported as 174.
	 */
	public void init(Activity activity, JoySdkListener listener) {
		// Both are stored before any helper starts, so a callback fired during init already finds
		// the listener.
		mActivity = activity;
		mListener = listener;
		mGoogleAuthApp.init(activity);
		mGooglePay.init(activity, new GooglePay.OnInit() {
			@Override
			public void onInit(int result, String data) {
				JoySdkLogger.d("GooglePay init: " + result + " " + data);
			}
		});
		FacebookSdk.sdkInitialize(activity);
		NetHandler.getInstance().init(activity, new NetHandler.OnInit() {
			@Override
			public void onInit(String response) {
				// Passed on as 174 whatever the server's code is, together with its raw JSON; the
				// game reads the code itself.
				mListener.onInitFinished(174, response);
			}
		});
	}

	public void login(Activity activity, int accountType) {
		mGoogleAuthApp.loginGooglePlus(activity, accountType, new GoogleAuthApp.OnLogin() {
			@Override
			public void onLogin(boolean result, String resultData) {
				// For example, a successful answer {"userid":"7"} reaches the game as 1 with
				// {"userid":"7","joyCode":1}.
				mListener.onLoginFinished(result ? 1 : 0, withJoyCode(result, resultData));
			}
		});
	}

	public void bind(Activity activity, int accountType) {
		mGoogleAuthApp.bindGooglePlus(activity, new GoogleAuthApp.OnBind() {
			@Override
			public void onBind(boolean result, String resultData) {
				mListener.onBindFinished(result ? 1 : 0, withJoyCode(result, resultData));
			}
		});
	}

	public void logOut() {
		mGoogleAuthApp.logoutGooglePlus(mActivity);
		NetHandler.getInstance().logout();
		// Reported at once, after the user id and session have been cleared locally.
		mListener.onLogOutFinished();
	}

	public void pay(String sku, String cp, final int payCode) {
		mGooglePay.pay(mActivity, sku, cp, new GooglePay.OnPay() {
			@Override
			public void onPay(boolean isSuccess, String data) {
				// The result code is always the caller's payCode, so the game matches answers to
				// payments by it and reads the outcome from data.
				mListener.onPayFinished(payCode, data);
			}
		});
	}

	/**
	 * Recovers purchases that were paid and not delivered; NetHandler reports them as 236, and a
	 * failed query reports 236 with none.
	 */
	public void checkOngoingPurchases(List<String> skus) {
		mGooglePay.queryInventoryAsync(skus, new GooglePay.OnQueryInventory() {
			@Override
			public void onQueryInventory(boolean success, String data) {
				if (!success) {
					mListener.onPayFinished(236, "{\"trans\":[]}");
				}
			}
		});
	}

	public void sharedFbLink(String contentUrl, String title, String description, String imageUrl, Object unused) {
		graphRequest(Request.Method.POST, "me/feed", NetHandler.params("link", contentUrl, "name", title, "description",
				description, "picture", imageUrl), 236, reportSuccess(236));
	}

	public void sharedFbImageUrlPhoto(List<String> photoUrls, List<String> captions, Object unused, Uri contentUri,
			Object unused2) {
		// Sends one POST per photo, and each reports 238 on its own; captions must be at least as
		// long as photoUrls, and contentUri must be non-null.
		for (int i = 0; i < photoUrls.size(); i++) {
			graphRequest(Request.Method.POST, "me/photos", NetHandler.params("url", photoUrls.get(i), "caption",
					captions.get(i), "link", contentUri.toString()), 238, reportSuccess(238));
		}
	}

	/**
	 * Reports the user's id as 250, then the first page of friends as 252.
	 */
	public void getMyMsg() {
		graphRequest(Request.Method.GET, "me", null, 250, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// If the answer has no id, its raw text is reported under 250 instead, and
					// friends are not requested.
					mListener.onShareFinished(250, new JSONObject(response).getString("id"));
				} catch (JSONException e) {
					mListener.onShareFinished(250, response);
					return;
				}
				// The path already has a query, so graphRequest appends the token with "&".
				graphRequest(Request.Method.GET, "me/friends?limit=" + FRIENDS_LIMIT, null, 252,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								mListener.onShareFinished(252, response);
							}
						});
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mGooglePay.onActivityResult(requestCode, resultCode, data);
		mGoogleAuthApp.onActivityResult(mActivity, requestCode, resultCode, data);
	}

	public void onDestroy(Activity activity) {
		mGooglePay.onDestroy();
	}

	private Response.Listener<String> reportSuccess(final int shareCode) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The response body is dropped, so any successful HTTP answer counts as "Success".
				mListener.onShareFinished(shareCode, "Success");
			}
		};
	}

	/**
	 * A Graph call with the current Facebook access token; without one, or on an error, the
	 * error's text is reported under shareCode.
	 */
	private void graphRequest(int method, String path, final Map<String, String> params, final int shareCode,
			Response.Listener<String> listener) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null) {
			mListener.onShareFinished(shareCode, "No Facebook access token");
			return;
		}
		// For example, path "me" gives GRAPH_HOST + "me?access_token=" + the encoded token, and
		// "me/friends?limit=25" gets "&access_token=" instead.
		String url = GRAPH_HOST + path + (path.contains("?") ? "&" : "?") + "access_token="
				+ Uri.encode(token.getToken());
		// Uses NetHandler's queue, so NetHandler.init must have run; GET calls pass null params.
		NetHandler.getInstance().mQueue.add(new StringRequest(method, url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mListener.onShareFinished(shareCode, error.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	/**
	 * The answer as JSON with joyCode 1 on success; a failure keeps its own joyCode, or gets 3 (alone
	 * when its answer is not JSON).
	 */
	private static String withJoyCode(boolean success, String data) {
		try {
			JSONObject obj = new JSONObject(data);
			// For example, failure {"joyCode":5} stays 5, failure {"code":9} gets joyCode 3, and
			// success overwrites any joyCode with 1.
			if (success || !obj.has("joyCode")) {
				obj.put("joyCode", success ? 1 : 3);
			}
			return obj.toString();
		} catch (JSONException e) {
			return "{\"joyCode\":3}";
		}
	}
}
