/*
 * Handler that forwards what codes 1 and 7 to the VM's dispatchMessage and, for code 6, drops
 * pending code 1 messages that carry the same obj.
 */
package app.segment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyMain;

final class ThreadMessageHandler extends Handler {

   ThreadMessageHandler(ScriptRuntime runtime) {
      super();
   }

   public final void handleMessage(Message msg) {
      try {
         if (msg.what == 1 || msg.what == 7) {
        	KonyMain.getVM().dispatchMessage(msg);
         } else if (msg.what == 6) {
            this.removeMessages(1, msg.obj);
         }
      } catch (Exception e) {
         // Errors are logged here so the handler's looper keeps running.
         Log.e("ThreadMessageHandler", "Failed to handle message " + msg.what, e);
      }

   }
}
