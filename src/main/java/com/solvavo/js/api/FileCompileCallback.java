/*
 * Receives the outcome of a script compilation requested by importScripts. It writes the status
 * message, status code and any exception to the application logger at level 0 under the
 * JSGlobalLib tag.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class FileCompileCallback implements KonyJavaScriptVM.CompileListener {
   FileCompileCallback(GlobalLib owner) {
   }

   public final void onFileCompiled(String statusMessage, int statusCode, KonyJSException exception) {
      StringBuilder logMessage = (new StringBuilder("onFileCompiled(importScripts) : statusMsg=[")).append(statusMessage).append("] statusCode=[").append(statusCode).append("] expObj=[").append(exception).append("]");
      KonyApplication.getLogger().log(0, "JSGlobalLib", logMessage.toString());
   }
}
