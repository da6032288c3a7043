package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Background startup work. It ends by posting PostStartupTask to the main thread.
 */
final class StartupTask implements Runnable {
	final StartupInitializer owner;

	StartupTask(StartupInitializer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// If the app is a protected app, try to load the konyjsvm library initially
		String buildType = StartupInitializer.properties.getProperty("BUILD");

		// Protected builds load the native VM here, with c++_shared loaded before konyjsvm.
		if(buildType.equals("protected")) {
			System.loadLibrary("c++_shared");
			System.loadLibrary("konyjsvm");
		}

		if(!KonyApplication.isDeviceRooted()) {
			StartupInitializer.prepareLibraries();
		}

		if(!KonyApplication.isDeviceRooted()) {
			StartupInitializer.prepareSecurity();
		}

		// Get Main Thread's Looper
		// Create a new Handler instance with looper
		// Post the Task
		Handler taskHandler = new Handler(Looper.getMainLooper());
		// Posted to the main Looper so that startRuntime and the form launch run on the UI thread.
		taskHandler.post(new PostStartupTask(this));
	}
}
