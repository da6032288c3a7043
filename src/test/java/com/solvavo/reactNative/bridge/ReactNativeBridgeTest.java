package com.solvavo.reactNative.bridge;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call from the React Native side reaches the script's callback; the script's result goes back. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeBridgeTest {

	@Test
	public void callFromReactReachesTheScriptAndItsResultComesBack() throws Exception {
		TestRuntime.boot();
		TestRuntime.eval("kony.reactNative.setCallback(function(id, data) { kony.reactNative.sendResult(id, {answer: data.q + 1}); })");
		final StringBuilder result = new StringBuilder();
		KonyReactNativeModule module = (KonyReactNativeModule) new KonyReactNativePackage()
				.createNativeModules(new ReactApplicationContext(KonyMain.getAppContext())).get(0);
		module.invoke("r1", "{\"q\": 41}", new Callback() {
			@Override
			public void invoke(Object... args) {
				result.append(args[0]);
			}
		});
		TestRuntime.idle();
		assertEquals("{\"answer\":42}", result.toString());
		assertEquals(101.0, TestRuntime.eval("try { kony.reactNative.sendResult('r2', 'text') } catch (e) { e.code }"));
		assertEquals(101.0, TestRuntime.eval("try { kony.reactNative.setCallback(null) } catch (e) { e.code }"));
	}
}
