/*
 * Each callback carries a numeric code and a text payload, mostly JSON; JoySdk and NetHandler
 * choose the codes for each call.
 */
package com.zenranex.joy;

/**
 * The SDK's results, as the game's bridge receives them.
 */
public interface JoySdkListener {
	void onInitFinished(int resultcode, String info);

	void onLoginFinished(int resultcode, String info);

	void onBindFinished(int resultcode, String info);

	void onLogOutFinished();

	void onPayFinished(int resultcode, String info);

	void onShareFinished(int sharetypecode, String info);
}
