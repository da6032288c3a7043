package com.solvavo.reactNative.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/** The package KonyReactContainer adds to its React Native instance: the bridge module. */
public final class KonyReactNativePackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<NativeModule>();
		modules.add(new KonyReactNativeModule(reactContext));
		return modules;
	}
}
