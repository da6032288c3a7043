// Stand-in for React Native (its JavaScript engine is native code and can't run here): the members
// the runtime calls.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
	private Application application;
	private Activity activity;
	private String bundleAssetName;
	private String mainModulePath;
	private final List<ReactPackage> packages = new ArrayList<ReactPackage>();
	private LifecycleState state = LifecycleState.BEFORE_CREATE;

	public ReactInstanceManagerBuilder setApplication(Application application) {
		this.application = application;
		return this;
	}

	public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public ReactInstanceManagerBuilder setBundleAssetName(String name) {
		this.bundleAssetName = name;
		return this;
	}

	public ReactInstanceManagerBuilder setJSMainModulePath(String path) {
		this.mainModulePath = path;
		return this;
	}

	public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
		packages.add(reactPackage);
		return this;
	}

	public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
		this.state = state;
		return this;
	}

	/**
	 * Nothing is checked here, unlike React Native, whose build() fails when no application was
	 * set; the main module path is kept but never used.
	 */
	public ReactInstanceManager build() {
		return new ReactInstanceManager(application, activity, bundleAssetName, packages, state);
	}
}
