// Stand-in for React Native (its JavaScript engine is native code and can't run here): the core
// package, whose modules all need the engine; here it has none.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class MainReactPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		return new ArrayList<NativeModule>();
	}
}
