/*
 * Checks how TransDbHelper stores pending orders and logged-in accounts.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2dx.lua.GameTest;
import org.junit.Test;

/**
 * The local store that pending orders and logged-in accounts rest on.
 */
public class TransDbHelperTest extends GameTest {
	@Test
	public void ordersAreStoredAfterADowngrade() {
		TransDbHelper db = TransDbHelper.getInstance(activity);
		// Stamping a version above DATABASE_VERSION and dropping the singleton makes the next
		// getInstance open a database newer than the helper. SQLiteOpenHelper's default
		// onDowngrade throws, yet the insert is expected to work anyway.
		db.getWritableDatabase().setVersion(TransDbHelper.DATABASE_VERSION + 1);
		db.close();
		TransDbHelper.transDbHelper = null;
		TransInf trans = new TransInf();
		trans.order = "G1";
		TransDbHelper.getInstance(activity).insert(trans);
		assertEquals(1, TransDbHelper.getInstance(activity).select().size());
	}

	@Test
	public void aLoggedInAccountIsRemoved() throws Exception {
		loginWithGoogle();
		TransDbHelper db = TransDbHelper.getInstance(activity);
		List<String> stored = db.selectAccount();
		assertEquals(1, stored.size());
		assertTrue(db.removeAccount(stored.get(0)).isEmpty());
	}
}
