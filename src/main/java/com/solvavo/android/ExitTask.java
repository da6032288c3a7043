/*
 * Finishes the current activity, if one exists, then ends the process with exit status zero.
 */
package com.solvavo.android;

final class ExitTask implements Runnable {
	ExitTask(StartupHandler owner) {
    }

	@Override
	public final void run() {
		KonyMain activityObj = KonyMain.getActivityContext();
		if(activityObj != null){
			activityObj.finish();
		}
	        
	   System.exit(0);
    }
}
