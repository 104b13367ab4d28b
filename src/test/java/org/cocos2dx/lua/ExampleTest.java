/*
 * Runs Example's run as a test and expects, in order, a successful init, a login, and then an
 * Admob load, open and close.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The example, AppActivity's start as the game runs it, with what it must print.
 */
public class ExampleTest extends Example {
	@Override
	@Test
	public void run() throws Exception {
		// Clearing first drops whatever AppActivity's start recorded, so the indexes below count
		// from super.run().
		Natives.CALLS.clear();
		super.run();
		assertEquals("initCb[1, haiwai, 1001]", Natives.CALLS.get(0));
		assertTrue(Natives.CALLS.get(1), Natives.CALLS.get(1).matches("loginCb\\[1, haiwai, U\\d+, S\\d+\\]"));
		assertEquals(Arrays.asList("onCallCPPAdmobAdLoaded[]", "onCallCPPAdmobAdOpened[]", "onCallCPPAdmobAdClosed[]"),
				Natives.CALLS.subList(2, 5));
	}
}
