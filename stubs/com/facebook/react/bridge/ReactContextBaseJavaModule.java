// Stand-in for React Native (its JavaScript engine is native code and can't run here).
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
	private final ReactApplicationContext reactContext;

	public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
		this.reactContext = reactContext;
	}

	protected final ReactApplicationContext getReactApplicationContext() {
		return reactContext;
	}
}
