// Stand-in for React Native (its JavaScript engine is native code and can't run here): a function
// of the app's JavaScript that a module calls back.
package com.facebook.react.bridge;

public interface Callback {
	void invoke(Object... args);
}
