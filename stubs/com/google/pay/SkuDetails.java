/*
 * Holds one store product's fields, each set once by the constructor and returned unchanged by its
 * getter.
 */
package com.google.pay;

/**
 * Stand-in for a product of the Play store's catalogue (billing service, not served).
 */
public class SkuDetails {
	private final String mType;
	private final String mSku;
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String type, String sku, String price, long priceAmountMicros, String priceCurrencyCode,
			String title, String description) {
		mType = type;
		mSku = sku;
		mPrice = price;
		mPriceAmountMicros = priceAmountMicros;
		mPriceCurrencyCode = priceCurrencyCode;
		mTitle = title;
		mDescription = description;
	}

	public String getType() {
		return mType;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
