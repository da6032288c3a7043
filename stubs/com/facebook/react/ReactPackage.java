// Stand-in for React Native (its JavaScript engine is native code and can't run here): the members
// the runtime calls. A package gives the instance its native modules.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
	List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
