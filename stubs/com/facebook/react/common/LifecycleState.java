// Stand-in for React Native (its JavaScript engine is native code and can't run here).
package com.facebook.react.common;

public enum LifecycleState {
	BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
