/*
 * Main-thread step posted by StartupTask: on a non-rooted device it clears the
 * root-detection-pending flag, starts the runtime and completes any activity startup left pending;
 * on a rooted device it passes the activity to handleRootedDevice.
 */
package com.solvavo.android;

final class PostStartupTask implements Runnable {
    private StartupTask startupTask;

	PostStartupTask(StartupTask startupTask) {
	    this.startupTask = startupTask;
    }

	@Override
	public final void run() {
		if(!KonyApplication.isDeviceRooted()) {
			KonyApplication.isRootDetectionPending = false;
			// At last start the app.
			this.startupTask.owner.startRuntime();

			if(KonyMain.getActivityContext() != null) {
				KonyMain kaObj = KonyMain.getActivityContext();
				if(kaObj.startupPending) {
					kaObj.initRuntimeViews();
					kaObj.loadStartupForm();
					kaObj.launchApp();
				}
			}
		}

		if(KonyApplication.isDeviceRooted() && KonyMain.getActivityContext() != null) {
			KonyMain.getActivityContext().handleRootedDevice(KonyMain.getActivityContext());
		}
	}
}
