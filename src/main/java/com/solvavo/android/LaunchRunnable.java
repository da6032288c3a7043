package com.solvavo.android;

import com.solvavo.api.ui.KonyScripts;

/**
 * LaunchRunnable is a task to run the entry point of the application
 *
 */
final class LaunchRunnable implements Runnable {
	/**
	 * constructor
	 */
		LaunchRunnable() {
		}
	    /**
	     * Default launcher, will run the entry point held in
	     * KonyMain.entryFunction
	     */
        @Override
        public final void run() {
	        // entryFunction is read when the task runs, not when it is built, so the latest value
	        // is used.
	        KonyScripts.callFunction(KonyMain.entryFunction);
	        KonyMain.notifyAppEvent("AppLoad", "appLoadDuration", StartupInitializer.startTime);
        }
	}
