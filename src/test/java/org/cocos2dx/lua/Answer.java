/*
 * One listener for every GooglePay, GoogleAuthApp and MyCardPay callback, so a test can hand it to
 * any of them and then block in await until enough answers have come.
 */
package org.cocos2dx.lua;

import com.zenranex.joy.GoogleAuthApp;
import com.zenranex.joy.GooglePay;
import com.zenranex.joy.MyCardPay;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Records what an SDK listener was last told, and how many times.
 */
public class Answer implements GoogleAuthApp.OnLogin, GoogleAuthApp.OnBind, GoogleAuthApp.OnShare,
		GooglePay.OnPay, GooglePay.OnQuerySkusDetails, GooglePay.OnInit, MyCardPay.OnMyCardPay {
	/**
	 * Written last in record, after ok and data; reading this volatile count in await makes those
	 * two earlier writes visible as well.
	 */
	public volatile int count = 0;
	public boolean ok;
	public String data;

	private void record(boolean result, String resultData) {
		ok = result;
		data = resultData;
		count++;
	}

	/** Waits for the n-th answer and returns its data as JSON. */
	public JSONObject await(final int n) throws Exception {
		Natives.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count >= n;
			}
		});
		// Parses the latest answer, which is the n-th only if no later one has come in yet.
		return new JSONObject(data);
	}

	@Override
	public void onLogin(boolean result, String resultData) {
		record(result, resultData);
	}

	@Override
	public void onBind(boolean result, String resultData) {
		record(result, resultData);
	}

	@Override
	public void onShare(boolean result) {
		// A share carries no data, so {} is stored to keep await's JSON parse from failing.
		record(result, "{}");
	}

	@Override
	public void onPay(boolean isSuccess, String resultData) {
		record(isSuccess, resultData);
	}

	@Override
	public void onQuerySkusDetails(boolean success, String resultData) {
		record(success, resultData);
	}

	/**
	 * Init answers are not recorded and do not count.
	 */
	@Override
	public void onInit(int result, String resultData) {
	}

	@Override
	public void OnMyCardPay(boolean result, String msg) {
		record(result, msg);
	}

	@Override
	public void OnMyCardPaySingleLeak(boolean result, String msg) {
		record(result, msg);
	}
}
