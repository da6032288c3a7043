/*
 * Checks the runtime's start and its script-to-Java plumbing. After launch, the startup state is
 * ready, the VM is the JavaScript VM, the runtime handler runs on its own looper thread, and main
 * has set launched. Other tests cover uncaught errors, both reported in a dialog and routed to a
 * script handler, and a Message on the main handler that calls a script function with arguments
 * and a receiver taken from its Bundle.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsAndLaunchesMain() throws Exception {
		TestRuntime.launch();
		assertEquals(StartupInitializer.STATE_READY, StartupInitializer.getInitState());
		assertEquals(1, KonyMain.getAppMode());
		assertEquals(1, KonyMain.startupStatus);
		assertTrue(KonyMain.getVM() instanceof KonyJavaScriptVM);
		// The runtime's handler does not run on the main looper. It has a dedicated
		// StartupInitializer.LooperThread.
		assertTrue(KonyMain.getHandler().getLooper().getThread() instanceof StartupInitializer.LooperThread);
		assertEquals(Boolean.TRUE, TestRuntime.eval("launched"));
		// greeting() comes from the script that startup.js imports
		assertEquals("Hello, you", TestRuntime.eval("greeting('you')"));
	}

	@Test
	public void uncaughtScriptErrorIsReportedWithItsCode() throws Exception {
		TestRuntime.launch();
		// Calling an undefined function is an uncaught error, and it is reported in a dialog
		// titled with code 1000.
		TestRuntime.eval("noSuchFunction()");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("Error code 1000", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void uncaughtHandlerIsSetReadBackAndCalled() throws Exception {
		// Only the VM is needed here, so no activity is launched.
		TestRuntime.boot();
		assertEquals(Boolean.TRUE, TestRuntime.eval("var seen; function onUncaught(e) { seen = e.message; }"
				+ " kony.lang.setUncaughtExceptionHandler(onUncaught);"
				+ " kony.lang.getUncaughtExceptionHandler() === onUncaught"));
		// The throw reaches the handler that was set, and the handler stores the error's message
		// in seen.
		TestRuntime.eval("throw new Error('boom')");
		assertEquals("boom", TestRuntime.eval("seen"));
		TestRuntime.eval("kony.lang.setUncaughtExceptionHandler(null)");
		// Setting null from script also clears the handler on the Java side.
		assertEquals(null, KonyMain.getUncaughtExceptionHandler());
	}

	@Test
	public void callbackMessageCallsScriptWithMappedArguments() throws Exception {
		TestRuntime.boot();
		TestRuntime.eval("var got; function collect(table, text, list) { got = [table.size * 2, text, list.length, this.kind]; }");
		Function collect = KonyMain.getVM().getFunction("collect");
		LuaTable table = new LuaTable();
		table.setTable("size", 21.0);
		LuaTable list = new LuaTable();
		list.add("a");
		list.add("b");
		LuaTable self = new LuaTable();
		self.setTable("kind", "request");
		// The message carries the function as obj. Bundle keys key0 to key2 become the positional
		// arguments and "this" becomes the receiver. So size 21 gives 42, the two-item list gives
		// length 2, and kind gives "request".
		Message msg = Message.obtain(KonyMain.getMainHandler(), 1, collect);
		Bundle data = new Bundle();
		data.putSerializable("key0", table);
		data.putSerializable("key1", "text");
		data.putSerializable("key2", list);
		data.putSerializable("this", self);
		msg.setData(data);
		msg.sendToTarget();
		TestRuntime.idle();
		// The script array comes back as a LuaTable, and its list holds numbers as Double.
		LuaTable got = (LuaTable) TestRuntime.eval("got");
		assertEquals(42.0, got.list.get(0));
		assertEquals("text", got.list.get(1));
		assertEquals(2.0, got.list.get(2));
		assertEquals("request", got.list.get(3));
	}
}
