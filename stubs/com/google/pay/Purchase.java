package com.google.pay;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Play store purchase (billing service, not served): a new order id, the purchase
 * JSON naming the product and the developer payload, and a signature over that JSON.
 */
public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOrderId;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String packageName, String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mOrderId = "GPA." + UUID.randomUUID();
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", mOrderId);
			json.put("packageName", packageName);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", developerPayload);
			json.put("purchaseToken", UUID.randomUUID().toString());
			mOriginalJson = json.toString();
			// A Base64 SHA-256 digest of the JSON, not an RSA signature made with Play's key, so a
			// check against the app's public key fails.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(mOriginalJson.getBytes("UTF-8"));
			mSignature = Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (JSONException | NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return mOriginalJson;
	}
}
