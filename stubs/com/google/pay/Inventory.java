package com.google.pay;

import java.util.Map;

/**
 * Stand-in for the billing helper's inventory (billing service, not served): the store's product
 * details and the user's owned purchases.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap;
	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, SkuDetails> skuMap, Map<String, Purchase> purchaseMap) {
		mSkuMap = skuMap;
		mPurchaseMap = purchaseMap;
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	@Override
	public String toString() {
		return "Inventory: details " + mSkuMap.keySet() + ", purchases " + mPurchaseMap.keySet();
	}
}
