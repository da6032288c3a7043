package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.util.LuaTableConverter;
import com.solvavo.api.ui.KonyScripts;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.api.ReactNativeLibrary;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

/**
 * The bridge between a React Native app and the app's script. The React side calls
 * KonyReactNative.invoke(id, json, callback): the script's function set with
 * kony.reactNative.setCallback gets (id, the parsed JSON); the script answers with
 * kony.reactNative.sendResult(id, table), which calls the React callback of that id with the
 * table's JSON text.
 */
public final class KonyReactNativeModule extends ReactContextBaseJavaModule {
	private static final String TAG = "KonyReactNativeModule";
	/** The React callbacks waiting for a result, by id. */
	private static final HashMap<String, Callback> pending = new HashMap<String, Callback>();

	public KonyReactNativeModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "KonyReactNative";
	}

	@ReactMethod
	public void invoke(String id, String json, Callback callback) {
		if (ReactNativeLibrary.callback == null) {
			KonyApplication.getLogger().log(2, TAG, "no callback set with kony.reactNative.setCallback: " + id + " dropped");
			return;
		}
		synchronized (pending) {
			pending.put(id, callback);
		}
		KonyScripts.callFunction(ReactNativeLibrary.callback, id, new KonyJSONString(json, null));
	}

	public static void sendResultToReactNative(String id, LuaTable resultData) {
		Callback callback;
		synchronized (pending) {
			callback = pending.remove(id);
		}
		if (callback == null) {
			KonyApplication.getLogger().log(2, TAG, "sendResult: no call waits for id " + id);
			return;
		}
		callback.invoke(LuaTableConverter.convert(resultData));
	}
}
