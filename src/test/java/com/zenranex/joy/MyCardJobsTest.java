/*
 * Runs MyCardPay's order, page answer and verification against StubServer. The page's answer is
 * built by hand as the SDK's result JSON and fed to onActivityResult with request code 9999. A
 * pending order sits in TransDbHelper's MyCard list from the moment it is ordered. It is expected
 * to leave that list only once the server confirms payment, and the recovery test rests on this.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lua.Answer;
import org.cocos2dx.lua.GameTest;
import org.cocos2dx.lua.Natives;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * A MyCard purchase from its order to its verification, its failures, and the recovery of a paid
 * order whose answer never came back.
 */
public class MyCardJobsTest extends GameTest {
	private final MyCardPay pay = new MyCardPay();
	/**
	 * Every answer of a test lands here; JUnit makes a new instance per test, so await(2) and
	 * await(3) reach that test's later answers.
	 */
	private final Answer answer = new Answer();

	/** Logs in and orders; returns the auth code of MyCard's page, once it is open. */
	private String order() throws Exception {
		loginWithGoogle();
		pay.myCardPayInit(activity);
		pay.getMyCardPayOrder(true, activity, "gem100", "150", "TWD", "cp-info", "100 gems", "service-1", answer);
		ShadowActivity.IntentForResult page = awaitStartedForResult();
		assertEquals(9999, page.requestCode);
		return page.intent.getStringExtra(MyCardSDK.EXTRA_AUTH_CODE);
	}

	private static Intent pageAnswer(String returnCode, String payResult) {
		return new Intent().putExtra(Config.PaySDK_Result,
				"{\"returnCode\":\"" + returnCode + "\",\"payResult\":\"" + payResult + "\"}");
	}

	@Test
	public void myCardPurchase() throws Exception {
		// Marking the page's auth code as paid first is what lets the later verification succeed.
		server.markMyCardPaid(order());
		assertEquals(1, TransDbHelper.getInstance(activity).selectMycardList().size());
		pay.onActivityResult(9999, Activity.RESULT_OK, pageAnswer("1", "3"));
		assertEquals(1, answer.await(1).getInt("code"));
		assertTrue(answer.ok);
		assertTrue(TransDbHelper.getInstance(activity).selectMycardList().isEmpty());
	}

	@Test
	public void myCardFailures() throws Exception {
		order();
		pay.onActivityResult(9999, Activity.RESULT_OK, pageAnswer("0", "0"));
		assertEquals("not paid on the page", 4, answer.await(1).getInt("joyCode"));
		// A null result Intent is the second answer, and it also carries joyCode 4.
		pay.onActivityResult(9999, Activity.RESULT_OK, null);
		assertEquals("no answer", 4, answer.await(2).getInt("joyCode"));
		pay.onActivityResult(9999, Activity.RESULT_OK, pageAnswer("1", "3"));
		// The order was never marked paid, so verification gives code 3 and the pending row stays.
		assertEquals("MyCard holds the trade unpaid", 3, answer.await(3).getInt("code"));
		assertFalse(answer.ok);
		assertEquals(1, TransDbHelper.getInstance(activity).selectMycardList().size());
	}

	@Test
	public void myCardRecoveryVerifiesOnlyTheUsersOrders() throws Exception {
		server.markMyCardPaid(order());
		MyCardInf other = new MyCardInf();
		other.order = "C-other";
		other.accountid = "U-other";
		final TransDbHelper db = TransDbHelper.getInstance(activity);
		db.insert(other);
		// Runs on a new MyCardPay, so the recovery has only the stored rows to go on; the wait
		// ends once one row is left, and that row must be the other account's.
		new MyCardPay().myCardPaySingleLeak(activity);
		Natives.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return db.selectMycardList().size() == 1;
			}
		});
		List<MyCardInf> left = db.selectMycardList();
		assertEquals("C-other", left.get(0).order);
	}
}
