package com.solvavo.reactNative.bridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;

import java.util.Collections;
import java.util.List;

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

	/** A package named in nativeModules: its module counts the activity results its instance gets. */
	public static final class CountingPackage implements ReactPackage, NativeModule, ActivityEventListener {
		static int results;

		@Override
		public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
			return Collections.<NativeModule>singletonList(this);
		}

		@Override
		public String getName() {
			return "Counting";
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			results++;
		}
	}

	@Test
	public void containerWidgetStartsItsInstanceWhenShownAndLetsItGoWhenDestroyed() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var rnForm = new kony.ui.Form({id: 'rnForm'}); rnForm.add(new kony.ui.ReactNativeContainer({id: 'rnC',"
				+ " appId: 'demo', nativeModules: ['" + CountingPackage.class.getName() + "']})); rnForm.show()");
		ActivityLifeCycleDispatcher.onActivityResult(1, 0, null);
		assertEquals(1, CountingPackage.results);
		TestRuntime.eval("new kony.ui.Form({id: 'rnOther'}).show(); rnForm.destroy()");
		ActivityLifeCycleDispatcher.onActivityResult(1, 0, null);
		assertEquals(1, CountingPackage.results);
	}
}
