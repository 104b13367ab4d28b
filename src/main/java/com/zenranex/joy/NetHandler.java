/*
 * A single shared instance whose init must run first: it builds the Volley queue and fixes the
 * game id, channel and device id. A successful loginThird adds the user id and session, and logout
 * clears them. Each public call turns its arguments into a map with params, sends it through post,
 * and adapts the OnAnswer to its own listener type. Leak recovery reads stored orders from
 * TransDbHelper, verifies them one at a time and reports to JoySdk's listener, removing the orders
 * the server accepts.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.text.TextUtils;

import com.android.third.DeviceInfo;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.utils.JoySdkLogger;
import com.utils.Native2AsciiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the game platform's server. Every call is a POST to URL_HOST + its action, with
 * the game id, channel and device id and, after login, the user id and session; every answer is
 * JSON, and "code" 1 means success. Network errors are answered as {"code":-1,"message":...}.
 */
public class NetHandler {
	public static final String URL_HOST = "http://sdk.zenranex.example/api/";

	public interface OnInit {
		void onInit(String response);
	}

	public interface OnLogin {
		void onLogin(boolean result, String resultData);
	}

	public interface OnBind {
		void onBind(boolean result, String resultData);
	}

	public interface OnRequestMiddleOrder {
		void onRequestMiddleOrder(boolean success, String response);
	}

	public interface OnRequestGooglePayOrder {
		void onRequestGooglePayOrder(boolean success, String result);
	}

	public interface OnVerifyGooglePay {
		void onVerifyGooglePay(String response);
	}

	public interface OnRequestMyCardPayOrder {
		void OnRequestMyCardPayOrder(String response);
	}

	private interface OnAnswer {
		void onAnswer(boolean success, String response);
	}

	private static NetHandler sInstance = null;

	/** The app's one Volley queue, made by init; JoySdk's Graph calls use it too. */
	RequestQueue mQueue;
	/**
	 * The common fields start as "", so requests sent before init or login carry empty values
	 * rather than nulls.
	 */
	private String mGameId = "";
	private String mChannel = "";
	private String mDeviceId = "";
	/**
	 * Set by a successful loginThird and cleared by logout; both are sent on every request.
	 */
	private String mUserId = "";
	private String mSession = "";

	public static synchronized NetHandler getInstance() {
		if (sInstance == null) {
			sInstance = new NetHandler();
		}
		return sInstance;
	}

	/**
	 * Reads the game id and channel from the manifest's meta-data, fixes the device id and tells
	 * the server the game has started.
	 */
	public void init(Activity activity, final OnInit onInit) {
		mQueue = Volley.newRequestQueue(activity.getApplicationContext());
		mGameId = Native2AsciiUtils.getMetaData(activity, "ldGameId");
		mChannel = Native2AsciiUtils.getMetaData(activity, "channel");
		// The device id is whatever TransDbHelper returns when given the Wi-Fi MAC, which is ""
		// without Wi-Fi.
		mDeviceId = TransDbHelper.getInstance(activity).isInsertDeviceId(activity, DeviceInfo.getWlanMac(activity));
		post("init", params(), new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				// Passed on whether or not the server said code 1; the listener gets only the
				// text.
				onInit.onInit(response);
			}
		});
	}

	/**
	 * The logged-in user's id, "" before login.
	 */
	public String getUserId() {
		return mUserId;
	}

	public void logout() {
		mUserId = "";
		mSession = "";
	}

	/**
	 * Logs in with a third-party account; the answer carries userid, session, channel and
	 * accountid, and is kept in the account table.
	 */
	public void loginThird(final Activity activity, int type, String thirdId, final OnLogin onLogin) {
		post("login", params("type", String.valueOf(type), "thirdid", thirdId), new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				// Both fields must parse before the account row is stored; if either is missing,
				// success turns false, but the raw answer still goes to the listener.
				if (success) {
					try {
						JSONObject obj = new JSONObject(response);
						mUserId = obj.getString("userid");
						mSession = obj.getString("session");
						TransDbHelper.getInstance(activity).insertAccount(response);
					} catch (JSONException e) {
						e.printStackTrace();
						success = false;
					}
				}
				onLogin.onLogin(success, response);
			}
		});
	}

	/**
	 * Binds a third-party account to the current user (the device's guest before login). The
	 * server answers code 9 when another user holds that account, 10 when this user has one of
	 * that type already.
	 */
	public void bind(Activity activity, int type, String thirdId, final OnBind onBind) {
		post("bind", params("type", String.valueOf(type), "thirdid", thirdId), new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				onBind.onBind(success, response);
			}
		});
	}

	public void requestMiddleOrder(String sku, String price, String cp, final OnRequestMiddleOrder listener) {
		post("middleorder", params("sku", sku, "price", price, "cp", cp), new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				listener.onRequestMiddleOrder(success, response);
			}
		});
	}

	public void requestGooglePayOrder(Activity activity, String sku, String price, String currency, String ext,
			final OnRequestGooglePayOrder listener) {
		// ext is sent as the middleorder field.
		post("googleorder", params("sku", sku, "price", price, "currency", currency, "middleorder", ext),
				new OnAnswer() {
					@Override
					public void onAnswer(boolean success, String response) {
						listener.onRequestGooglePayOrder(success, response);
					}
				});
	}

	public void verifyGooglePay(Activity activity, TransInf trans, final OnVerifyGooglePay listener) {
		post("verifygoogle", verifyParams(trans), new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				// The listener gets only the answer text, so it must read "code" itself to learn
				// the outcome.
				listener.onVerifyGooglePay(response);
			}
		});
	}

	/**
	 * Sends each stored Google order that holds purchase data, removes those the server accepts,
	 * and reports them to the SDK's listener as 236 {"trans":[{"sku":...},...]}.
	 */
	public void verifyLeakGooglePay(Activity activity) {
		List<TransInf> leaks = new ArrayList<TransInf>();
		for (TransInf trans : TransDbHelper.getInstance(activity).select()) {
			// Only rows with purchase data can be verified; the others stay stored and untouched.
			if (!TextUtils.isEmpty(trans.googlePurchaseData)) {
				leaks.add(trans);
			}
		}
		verifyLeaks(activity, leaks, new JSONArray());
	}

	/**
	 * Verifies one order at a time: each answer triggers the next call, so only one request is in
	 * flight, and the stack does not grow because each call returns after queueing. For example,
	 * with stored orders A and B and only A accepted, A is removed, B stays for a later run, and
	 * the report is {"trans":[{"sku":"A"}]}. With nothing to verify, the empty list is reported at
	 * once.
	 */
	private void verifyLeaks(final Activity activity, final List<TransInf> leaks, final JSONArray verified) {
		if (leaks.isEmpty()) {
			JoySdk.getInstance().mListener.onPayFinished(236,
					new JSONObject(Collections.singletonMap("trans", verified)).toString());
			return;
		}
		// remove(0) consumes the list that verifyLeakGooglePay built, which nothing else holds.
		final TransInf trans = leaks.remove(0);
		post("verifygoogle", verifyParams(trans), new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				if (success) {
					TransDbHelper.getInstance(activity).remove(trans);
					verified.put(new JSONObject(Collections.singletonMap("sku", trans.sku)));
				}
				verifyLeaks(activity, leaks, verified);
			}
		});
	}

	/**
	 * Null fields go out as "" through params.
	 */
	private static Map<String, String> verifyParams(TransInf trans) {
		return params("order", trans.order, "sku", trans.sku, "purchasedata", trans.googlePurchaseData, "signature",
				trans.googleSignature, "googleorder", trans.googleOrder);
	}

	/**
	 * Asks the server for a MyCard order for the middle order; the answer carries order,
	 * message, mycardauth and mycardtradeseq.
	 */
	public void requestMyCardPayOrder(Activity activity, String productid, String price, String currency,
			String order, String productname, String facserviceid, final OnRequestMyCardPayOrder listener,
			String... args) {
		Map<String, String> params = params("productid", productid, "price", price, "currency", currency,
				"middleorder", order, "productname", productname, "facserviceid", facserviceid);
		// Extra args are joined with commas: ("a", "b") gives "a,b", and no args gives "".
		params.put("args", TextUtils.join(",", args));
		post("mycardorder", params, new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				listener.OnRequestMyCardPayOrder(response);
			}
		});
	}

	public void verifyMyCardPay(Activity activity, MyCardInf inf, final MyCardPay.OnMyCardPay listener) {
		verifyMyCard(activity, inf, new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				listener.OnMyCardPay(success, response);
			}
		});
	}

	public void verifyMyCardPaySingleLeak(Activity activity, final MyCardInf inf) {
		verifyMyCard(activity, inf, new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				// Leak checks only log here; verifyMyCard still removes the stored order on
				// success.
				JoySdkLogger.d("mycard leak " + inf.order + ": " + response);
			}
		});
	}

	/**
	 * The stored MyCard order is removed once the server accepts its trade.
	 */
	private void verifyMyCard(final Activity activity, final MyCardInf inf, final OnAnswer answer) {
		post("verifymycard", params("order", inf.order, "mycardauth", inf.mycardauth, "mycardtradeseq",
				inf.mycardtradeseq), new OnAnswer() {
			@Override
			public void onAnswer(boolean success, String response) {
				if (success) {
					// The order is removed before the caller hears the answer, so listeners see
					// storage already updated; a rejected trade stays stored.
					TransDbHelper.getInstance(activity).removeMyCard(inf);
				}
				answer.onAnswer(success, response);
			}
		});
	}

	/**
	 * Takes keys and values in turn. An odd count throws ArrayIndexOutOfBoundsException, a
	 * repeated key keeps its last value, and a null value becomes "". It returns a new HashMap
	 * because post adds to it.
	 */
	static Map<String, String> params(String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return params;
	}

	private void post(String action, final Map<String, String> params, final OnAnswer answer) {
		// The common fields are put last, so they override any same-named key the caller gave, and
		// the caller's map is changed in place.
		params.put("gameid", mGameId);
		params.put("channel", mChannel);
		params.put("deviceid", mDeviceId);
		params.put("userid", mUserId);
		params.put("session", mSession);
		StringRequest request = new StringRequest(Request.Method.POST, URL_HOST + action,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String code = "";
						try {
							// optString gives "1" for a numeric or text code 1; a non-JSON answer
							// leaves code as "", so it counts as a failure but still reaches the
							// caller unchanged.
							code = new JSONObject(response).optString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						answer.onAnswer("1".equals(code), response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Map<String, Object> failure = new HashMap<String, Object>();
						failure.put("code", -1);
						failure.put("message", error.toString());
						answer.onAnswer(false, new JSONObject(failure).toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley sends this map as the form-encoded POST body.
				return params;
			}
		};
		// A 30 s timeout with no retries, so Volley sends each action once, and a timeout becomes
		// the -1 error answer.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		mQueue.add(request);
	}
}
