// Stand-in for React Native (its JavaScript engine is native code and can't run here): the members
// the runtime calls. Starting an application attaches the view to the instance (on the main
// thread once the view is in a window, as the engine does once it is up and the view measured);
// the app's bundle doesn't run.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
	private ReactInstanceManager instanceManager;
	private String moduleName;

	public ReactRootView(Context context) {
		super(context);
	}

	public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
		this.instanceManager = manager;
		this.moduleName = moduleName;
		post(new Runnable() {
			@Override
			public void run() {
				if (instanceManager != null) {
					onAttachedToReactInstance();
				}
			}
		});
	}

	public void unmountReactApplication() {
		instanceManager = null;
		moduleName = null;
		removeAllViews();
	}

	public void onAttachedToReactInstance() {
	}
}
