/*
 * Plain data holder; NetHandler sends order, mycardauth and mycardtradeseq when it verifies a
 * trade.
 */
package com.zenranex.joy;

/**
 * One MyCard transaction: the server's order, MyCard's auth code and trade number.
 */
public class MyCardInf {
	public String order;
	public String productid;
	public String message;
	public String mycardauth;
	public String mycardtradeseq;
	public String ext;
	public String accountid;
}
