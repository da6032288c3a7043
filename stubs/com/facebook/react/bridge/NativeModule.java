// Stand-in for React Native (its JavaScript engine is native code and can't run here).
package com.facebook.react.bridge;

public interface NativeModule {
	String getName();
}
