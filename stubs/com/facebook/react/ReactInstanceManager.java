// Stand-in for React Native (its JavaScript engine is native code and can't run here): the members
// the runtime calls. The instance holds the native modules of its packages and follows the host
// activity's lifecycle; activity results go to the modules that listen for them. No bundle runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
	final ReactApplicationContext context;
	final String bundleAssetName;
	final List<NativeModule> modules = new ArrayList<NativeModule>();
	LifecycleState lifecycleState;
	Activity currentActivity;

	ReactInstanceManager(Application application, Activity activity, String bundleAssetName, List<ReactPackage> packages,
			LifecycleState state) {
		this.context = new ReactApplicationContext(application);
		this.currentActivity = activity;
		this.bundleAssetName = bundleAssetName;
		this.lifecycleState = state;
		for (ReactPackage p : packages) {
			modules.addAll(p.createNativeModules(context));
		}
	}

	public static ReactInstanceManagerBuilder builder() {
		return new ReactInstanceManagerBuilder();
	}

	public void onHostResume(Activity activity) {
		currentActivity = activity;
		lifecycleState = LifecycleState.RESUMED;
	}

	public void onHostPause(Activity activity) {
		lifecycleState = LifecycleState.BEFORE_RESUME;
	}

	public void onHostDestroy(Activity activity) {
		currentActivity = null;
		lifecycleState = LifecycleState.BEFORE_CREATE;
	}

	public void destroy() {
		modules.clear();
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (NativeModule module : modules) {
			if (module instanceof ActivityEventListener) {
				((ActivityEventListener) module).onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}
}
