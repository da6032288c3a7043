/*
 * Checks the script keychain over a key store provider installed before boot: saving, retrieving
 * and removing one secret, and the codes returned for bad input.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solvavo.android.TestRuntime;
import com.solvavo.vm.LuaTable;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeychainLibTest {

	@Test
	public void secretIsSavedRetrievedAndRemoved() throws Exception {
		AndroidKeyStoreProvider.install();
		TestRuntime.boot();
		// The secret contains a non-ASCII character to check it round-trips unchanged.
		assertEquals(0.0, TestRuntime.eval("keychain.save({identifier: 'pin', securedata: 'sécret 1234'})"));
		assertEquals("sécret 1234", TestRuntime.eval("keychain.retrieve({identifier: 'pin'}).securedata"));
		assertEquals(0.0, TestRuntime.eval("keychain.remove({identifier: 'pin'})"));
		// Removing a second time gives -25300, and retrieving afterwards gives an empty table.
		assertEquals(-25300.0, TestRuntime.eval("keychain.remove({identifier: 'pin'})"));
		assertEquals(0, ((LuaTable) TestRuntime.eval("keychain.retrieve({identifier: 'pin'})")).hashSize());
	}

	@Test
	public void badInputGivesItsCode() throws Exception {
		AndroidKeyStoreProvider.install();
		TestRuntime.boot();
		assertEquals(-50.0, TestRuntime.eval("keychain.save({identifier: 'pin'})"));
		assertEquals(-50.0, TestRuntime.eval("keychain.retrieve('pin')"));
		// join puts one character between array slots, so these are 246 x characters and 130
		// two-byte characters; both are rejected with -25311.
		assertEquals(-25311.0, TestRuntime.eval("keychain.save({identifier: 'pin', securedata: new Array(247).join('x')})"));
		assertEquals(-25311.0, TestRuntime.eval("keychain.save({identifier: 'pin', securedata: new Array(131).join('é')})"));
		// After the rejected saves no string secret is stored under pin.
		assertFalse(TestRuntime.eval("keychain.retrieve({identifier: 'pin'}).securedata") instanceof String);
	}
}
