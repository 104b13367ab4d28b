package com.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play billing helper (billing service, not served). The store's
 * catalogue is empty until a test's own call to addProduct. launchPurchaseFlow opens the store's
 * page for result; only a RESULT_OK answer to that page, handed to handleActivityResult, makes an
 * owned purchase, which consuming removes. Nothing is ever paid on its own. Without Google Play
 * services on the device, billing is unavailable.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String EXTRA_SKU = "sku";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface QuerySkuDetailsFinishedListener {
		void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private static final Map<String, SkuDetails> sCatalogue = new LinkedHashMap<String, SkuDetails>();
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

	/** A test's own call: the store offers this product from now on. */
	public static void addProduct(SkuDetails details) {
		sCatalogue.put(details.getSku(), details);
	}

	/** A test's own call: the store offers nothing and the user owns nothing. */
	public static void clearStore() {
		sCatalogue.clear();
		sOwned.clear();
	}

	private final Context mContext;
	private int mRequestCode;
	private String mPendingSku;
	private String mPendingPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key is ignored and no signature is checked, where Play's billing sample verifies every
	 * purchase against it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Calls back at once, where the sample first binds to the Play billing service and answers
	 * later.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(billingResult("Setup successful."));
	}

	public void dispose() {
		mPurchaseListener = null;
	}

	/**
	 * Answers at once, where the sample queries on a background thread.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory(new LinkedHashMap<String, SkuDetails>(sCatalogue),
				new LinkedHashMap<String, Purchase>(sOwned));
		listener.onQueryInventoryFinished(billingResult("Inventory refresh successful."), inventory);
	}

	public void querySkuDetailsAsync(List<String> skus, String itemType, QuerySkuDetailsFinishedListener listener) {
		List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (String sku : skus) {
			SkuDetails details = sCatalogue.get(sku);
			if (details != null && details.getType().equals(itemType)) {
				found.add(details);
			}
		}
		listener.onQuerySkuDetailsFinished(billingResult("Sku details received."), found);
	}

	/**
	 * Starts a plain activity; the sample asks Play for a buy intent and refuses a flow while
	 * another is in progress.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		mRequestCode = requestCode;
		mPendingSku = sku;
		mPendingPayload = developerPayload;
		mPurchaseListener = listener;
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
	}

	/**
	 * The returned Intent is ignored; the sample takes the purchase data and signature from it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return true;
		}
		Purchase purchase = new Purchase(mContext.getPackageName(), mPendingSku, mPendingPayload);
		sOwned.put(mPendingSku, purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, consume(purchase));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	private IabResult billingResult(String successMessage) {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, successMessage);
	}

	private IabResult consume(Purchase purchase) {
		if (sOwned.remove(purchase.getSku()) == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
	}
}
