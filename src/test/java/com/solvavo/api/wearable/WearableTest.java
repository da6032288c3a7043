/*
 * Tests the script wearable API against Robolectric Bluetooth: each device test launches with a
 * named, bonded device and Bluetooth on, registers foreground listeners through script, then sends
 * a data item or message. Listeners may be called from another thread, so results are polled with
 * await. Listeners build strings from their arguments, so one compare checks path and payload
 * together.
 */
package com.solvavo.api.wearable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WearableTest {

	/** Starts the app in front, with Bluetooth on and a watch paired. */
	private static void launchWithWatch() throws Exception {
		// Permission, device and adapter are set up before launch, so the runtime starts with the
		// watch already paired.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// This address is what the API later reports as node id, and the name set next is its
		// displayName.
		BluetoothDevice watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(watch).setName("Watch");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(watch));
		TestRuntime.launch();
	}

	/** The script value of expr once it is set (listeners may answer from another thread). */
	private static Object await(String expr) throws Exception {
		// Polls up to 500 times with 10 ms sleeps, about five seconds; both Java null and script
		// nil count as unset.
		for (int i = 0; i < 500; i++) {
			Object value = TestRuntime.eval(expr);
			if (value != null && value != LuaNil.nil) {
				return value;
			}
			Thread.sleep(10);
		}
		// On time-out the null makes the caller's assertEquals fail.
		return null;
	}

	@Test
	public void dataItemPutReachesTheForegroundListener() throws Exception {
		launchWithWatch();
		TestRuntime.eval("var gotItem, putStatus; kony.wearable.addForegroundDataItemListener(function(path, data) {"
				+ " gotItem = path + ':' + data.text + ':' + data.count; }, null);"
				+ " kony.wearable.putDataItem('/notes', {text: 'hi', count: 2}, function(status) { putStatus = status; })");
		assertEquals("/notes:hi:2", await("gotItem"));
		// The put callback's status is read directly, after the listener value has arrived.
		assertEquals(0.0, TestRuntime.eval("putStatus"));
	}

	@Test
	public void messageSentReachesTheForegroundListener() throws Exception {
		launchWithWatch();
		TestRuntime.eval("var gotMessage, sentTo; kony.wearable.addForegroundMessageListener(function(path, text) {"
				+ " gotMessage = path + ':' + text; }, null);"
				+ " kony.wearable.sendMessage('/ping', 'hello', function(status, node) { sentTo = status + '@' + node; })");
		assertEquals("/ping:hello", await("gotMessage"));
		// sentTo joins status and node id, and the node is the bonded device's address.
		assertEquals("0@00:11:22:33:44:55", TestRuntime.eval("sentTo"));
	}

	@Test
	public void binaryMessageReachesTheForegroundListenerAsRawBytes() throws Exception {
		launchWithWatch();
		TestRuntime.eval("var gotType; kony.wearable.addForegroundMessageListener(function(path, data) { gotType = typeof data; }, null);"
				+ " function sendBytes(raw) { kony.wearable.sendMessage('/img', raw, null); }");
		// The bytes are built in Java, wrapped as a RawBytes script object and passed to the
		// script function through the VM.
		KonyMain.getVM().getFunction("sendBytes").execute(new Object[] {KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {new byte[] {(byte) 0xFF, (byte) 0xD8}})});
		// typeof gives "object": the listener gets the bytes as an object rather than as text.
		assertEquals("object", await("gotType"));
	}

	@Test
	public void connectedNodesAreListed() throws Exception {
		launchWithWatch();
		assertEquals("1 00:11:22:33:44:55 Watch", TestRuntime.eval("var nodes = kony.wearable.getConnectedNodes();"
				+ " nodes.length + ' ' + nodes[0].id + ' ' + nodes[0].displayName"));
	}

	@Test
	public void pathWithoutSlashIsAnArgumentError() throws Exception {
		// Only booted, with no device set up: a path without a leading slash raises 101.
		TestRuntime.boot();
		assertEquals(101.0, TestRuntime.eval("var code; try { kony.wearable.putDataItem('notes', null, null); } catch (e) { code = e.code; } code"));
	}
}
