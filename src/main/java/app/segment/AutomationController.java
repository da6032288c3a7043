/*
 * Starts a dedicated thread that prepares the JavaScript VM for automation runs and then serves VM
 * messages on its own Looper. The outer instance is the compile listener for the two script
 * bundles loaded in AutomationThread.run, so onFileCompiled sees each bundle's result. A status of
 * 1 throws and stops the thread's setup.
 */
package app.segment;

import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryRegistry;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.VmCallbackHandler;
import com.solvavo.vmintf.KonyJavaScriptVM;

public final class AutomationController implements KonyJavaScriptVM.CompileListener {
   public String scriptName;
   /**
    * Only the value 3 makes the thread look up and run evaluateJasmineModules after loading.
    */
   private static int mode = 1;
   public static String lastStatus = "";

   /**
    * Status 1 throws a LuaError, status 2 only logs that the script was not found, and any other
    * status is only logged.
    */
   public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
      KonyApplication.getLogger().log(0, "AutomationThread", "onFileCompiled : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
      if(statusCode == 1) {
         KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread: failed while compiling file");
         throw new LuaError(100, "Error", "failed to load the file");
      }

      if(statusCode == 2) {
         KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread: InvalidParameter. AutomationThread script not found");
      }

   }

   public final class AutomationThread extends Thread {
      private AutomationController owner = AutomationController.this;
      public VmCallbackHandler callback;

      public AutomationThread() {
         super();
      }

      public final void run() {
         KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());
         KonyJavaScriptVM vm = (KonyJavaScriptVM)KonyMain.getVM();
         // The Looper must be prepared before AutomationMessageHandler is built, because a Handler
         // created without a Looper binds to the current thread's Looper and throws if there is
         // none.
         Looper.prepare();
         this.callback = new VmCallbackHandler(new AutomationMessageHandler(this));
         vm.initAutomationVM(new Object[]{LibraryRegistry.getLibraries(), null});
         // Passing the outer controller makes onFileCompiled receive the result of each bundle.
         KonyJavaScriptVM.a("common-jslibs.kfm", new String[]{"konylibrary.js", "require.js"}, this.owner);
         KonyJavaScriptVM.a("automation-jslibs.kfm", new String[]{"jasmine.js", "customreporter.js", "boot.js"}, this.owner);
         KonyMain.getVM();
         KonyJavaScriptVM.tJ();
         if(AutomationController.mode == 3) {
            Function function = KonyMain.getVM().getFunction("evaluateJasmineModules");
            if(function == null) {
               throw new RuntimeException("evaluateJasmineModules Function not found");
            }

            // Failures of the module run are printed but do not stop the thread from entering its
            // loop.
            try {
               function.executeCallback(function.getJSCallback(), (Object[])null, 0L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Blocks here handling messages until the Looper quits; the termination log only runs
         // after that.
         Looper.loop();
         KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
      }
   }
}
