/*
 * Main-thread handler for startup messages: code 99990 sets KonyMain.startupStatus to 1, and code
 * 99991 shows error 611, clears the splash image and schedules process exit.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Message;

final class StartupHandler extends Handler {
	private StartupInitializer owner;
	
	StartupHandler(StartupInitializer owner) {
	    this.owner = owner;
    }

    @Override public final void handleMessage(Message msg) {
	       if(msg.what == 99990) {
	           KonyMain.startupStatus = 1;
	           
	       }else if(msg.what == 99991) {
	    	   owner.showError(611, null);
	           
	           KonyMain.splashView.setAnimation(null);
	           KonyMain.splashView.setImageDrawable(null);
	           
	           // ExitTask runs 3000 ms later, finishing the activity and ending the process.
	           StartupInitializer.handler.postDelayed(new ExitTask(this), 3000);
	       } else {
	    	   super.handleMessage(msg);
	    	}
	   }
}
