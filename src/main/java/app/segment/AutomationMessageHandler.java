package app.segment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyMain;

final class AutomationMessageHandler extends Handler {

   AutomationMessageHandler(AutomationController.AutomationThread thread) {
      super();
   }

   /**
    * Same dispatch as ThreadMessageHandler: 1 and 7 go to the VM, and 6 removes queued message 1
    * for msg.obj. Exceptions are logged.
    */
   public final void handleMessage(Message msg) {
      try {
         if(msg.what == 1 || msg.what == 7) {
        	KonyMain.getVM().dispatchMessage(msg);
         } else if(msg.what == 6) {
            this.removeMessages(1, msg.obj);
         }
      } catch (Exception e) {
         Log.e("AutomationMessageHandler", "Failed to handle message " + msg.what, e);
      }

   }
}
