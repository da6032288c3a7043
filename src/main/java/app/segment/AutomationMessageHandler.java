package app.segment;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class AutomationMessageHandler extends Handler {

   AutomationMessageHandler(AutomationController.AutomationThread thread) {
      super();
   }

   /**
    * Same dispatch as ThreadMessageHandler: 1 and 7 go to the VM, and 6 removes queued message 1
    * for msg.obj. Exceptions are swallowed.
    */
   public final void handleMessage(Message msg) {
      try {
         if(msg.what == 1 || msg.what == 7) {
        	KonyMain.getVM().dispatchMessage(msg);
         } else if(msg.what == 6) {
            this.removeMessages(1, msg.obj);
         }
      } catch (Exception e) {
         ;
      }

   }
}
