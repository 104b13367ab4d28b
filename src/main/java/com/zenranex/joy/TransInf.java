/*
 * Plain data holder with public fields; NetHandler sends order, sku and the three Google fields
 * for verification, and skips rows whose googlePurchaseData is empty during leak recovery.
 */
package com.zenranex.joy;

/**
 * One Google Play transaction: the product, the server's orders and Google's purchase data.
 */
public class TransInf {
	public String order;
	public String sku;
	public String type;
	public String price;
	public String priceAmountMicros;
	public String priceCurrencyCode;
	public String title;
	public String description;
	public String ext;
	public String googlePurchaseData;
	public String googleSignature;
	public String googleOrder;
	public String accountid;
}
