/*
 * Drives GooglePay and NetHandler against StubServer as a logged-in player would. A payment starts
 * with pay and is finished by calling onActivityResult with request code 10001 directly. Each
 * outcome is read from the JSON the Answer last got, and failures are told apart by their joyCode.
 * The server test chains the middle order, the Google order and the verification, feeding each
 * order id into the next call.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;


import java.util.Arrays;

import org.cocos2dx.lua.Answer;
import org.cocos2dx.lua.GameTest;
import org.json.JSONObject;
import org.junit.Test;

/**
 * GooglePay's product details, the failures of a payment, and the server's rules for verifying
 * a Google purchase.
 */
public class GooglePayTest extends GameTest {
	private final GooglePay pay = new GooglePay();

	/**
	 * GooglePay is initialised only after the SDK login; its init answer is dropped, because
	 * Answer records nothing for onInit.
	 */
	private void login() throws Exception {
		loginWithGoogle();
		pay.init(activity, new Answer());
	}

	private JSONObject payGem(Answer answer) throws Exception {
		pay.pay(activity, "gem100", "cp-info", answer);
		return answer.await(1);
	}

	@Test
	public void productDetailsInCurrencyUnits() throws Exception {
		addGemToStore();
		pay.init(activity, new Answer());
		Answer details = new Answer();
		// Only gem100 is in the store, so the test expects the unknown id to be left out, giving a
		// one-element skus array.
		pay.querySkus(activity, new java.util.ArrayList<String>(Arrays.asList("gem100", "unknown")), details);
		JSONObject gem = details.await(1).getJSONArray("skus").getJSONObject(0);
		assertTrue(details.ok);
		assertEquals(1, details.await(1).getJSONArray("skus").length());
		// The store holds 4990000 micros; this field is expected to carry 4990000 / 1000000 =
		// 4.99.
		assertEquals("4.99", gem.getString("priceAmountMicros"));
		assertEquals("USD", gem.getString("priceCurrencyCode"));

		uninstallPlayServices();
		details = new Answer();
		pay.querySkus(activity, new java.util.ArrayList<String>(Arrays.asList("gem100")), details);
		assertEquals("", details.await(1).getString("skus"));
		assertFalse(details.ok);
	}

	@Test
	public void payFailuresCarryTheirJoyCode() throws Exception {
		login();
		// GameTest empties the store before each test, so gem100 is unknown here and the payment
		// fails with joyCode 4.
		assertEquals("no such product", 4, payGem(new Answer()).getInt("joyCode"));

		addGemToStore();
		Answer cancelled = new Answer();
		pay.pay(activity, "gem100", "cp-info", cancelled);
		awaitStartedForResult();
		pay.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals("page cancelled", 4, cancelled.await(1).getInt("joyCode"));

		Answer refused = new Answer();
		pay.pay(activity, "gem100", "cp-info", refused);
		awaitStartedForResult();
		// The sessions end only after the page has opened, so the middle order has already gone
		// through and just the verification is refused; the next payment is refused earlier, at
		// its middle order.
		server.endSessions();
		pay.onActivityResult(10001, Activity.RESULT_OK, new Intent());
		assertEquals("verification refused", 3, refused.await(1).getInt("joyCode"));
		assertEquals("middle order refused", 2, payGem(new Answer()).getInt("joyCode"));

		uninstallPlayServices();
		assertEquals("no Play services", 5, payGem(new Answer()).getInt("joyCode"));
	}

	@Test
	public void serverAcceptsAPurchaseOnceAndOnlyWithItsOrderAsPayload() throws Exception {
		login();
		Answer middle = new Answer();
		NetHandler.getInstance().requestMiddleOrder("gem100", "4.99", "cp-info", new NetHandler.OnRequestMiddleOrder() {
			@Override
			public void onRequestMiddleOrder(boolean success, String response) {
				middle.onPay(success, response);
			}
		});
		final Answer order = new Answer();
		NetHandler.getInstance().requestGooglePayOrder(activity, "gem100", "4.99", "USD",
				middle.await(1).getString("order"), new NetHandler.OnRequestGooglePayOrder() {
					@Override
					public void onRequestGooglePayOrder(boolean success, String response) {
						order.onPay(success, response);
					}
				});
		TransInf trans = new TransInf();
		trans.order = order.await(1).getString("order");
		trans.sku = "gem100";
		// The payload names another order, so the server is expected to refuse with code 3 even
		// though the product matches.
		trans.googlePurchaseData = "{\"productId\":\"gem100\",\"developerPayload\":\"another order\"}";
		assertEquals("not this order's purchase", 3, verify(trans));
		trans.googlePurchaseData = "{\"productId\":\"gem100\",\"developerPayload\":\"" + trans.order + "\"}";
		assertEquals(1, verify(trans));
		assertEquals("verified already", 2, verify(trans));
	}

	private int verify(TransInf trans) throws Exception {
		final Answer verified = new Answer();
		NetHandler.getInstance().verifyGooglePay(activity, trans, new NetHandler.OnVerifyGooglePay() {
			@Override
			public void onVerifyGooglePay(String response) {
				verified.onPay(true, response);
			}
		});
		return verified.await(1).getInt("code");
	}
}
