/*
 * Exposes two global script functions, alert and importScripts, chosen by their index in
 * methodNames. alert builds a message table and hands it to a shared LibraryRegistry.
 * importScripts trims the path and asks the running JavaScript VM to compile it, and
 * FileCompileCallback receives the result.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.api.ui.AlertKeys;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public final class GlobalLib implements Library {
   private static Library baseLibrary;
   private static String[] methodNames = new String[]{"alert", "importScripts"};

   public GlobalLib() {
      // The registry is created once and shared by all later instances.
      if(baseLibrary == null) {
         baseLibrary = new LibraryRegistry();
      }

   }

   public final String getNameSpace() {
      return "";
   }

   public final Object[] execute(int methodId, Object[] args) {
      boolean hasArg;
      Object[] result;
      switch(methodId) {
      case 0:
         hasArg = args.length > 0 && args[0] != null;

         String message;
         if(hasArg) {
            // A widget is shown by its property summary and any other value by toString; a missing
            // or null argument gives an empty message.
            if(args[0] instanceof LuaWidget) {
               LuaWidget widget = (LuaWidget)args[0];
               message = widget.getPropertiesInfo();
            } else {
               message = args[0].toString();
            }
         } else {
            message = "";
         }

         LuaTable alertConfig = new LuaTable();
         alertConfig.setTable("message", message);
         Double zero = new Double(0.0D);
         byte alertMethodIndex = 8;
         alertConfig.setTable(AlertKeys.ALERT_TYPE, zero);
         Object[] alertArgs = new Object[]{alertConfig, LuaNil.nil};
         Library library = baseLibrary;
         result = library.execute(alertMethodIndex, alertArgs);
         break;
      case 1:
         hasArg = args.length > 0;
         if(!hasArg || !(args[0] instanceof String)) {
            return null;
         }

         String scriptPath = (String)args[0];
         // The pattern matches a literal "./". For "lib/./util.js" the parts are "lib/" and
         // "util.js", so only "util.js" is compiled, while a path without "./" is used whole.
         String[] pathParts = scriptPath.split("\\./");
         String scriptFile = scriptPath;
         if(pathParts.length > 1) {
            scriptFile = pathParts[1];
         }

         KonyApplication.getLogger().log(0, "JSGlobalLib", "Script File = " + scriptFile);
         KonyJavaScriptVM vm = (KonyJavaScriptVM)KonyMain.getVM();
         FileCompileCallback callback = new FileCompileCallback(this);
         vm.compileScript("require", scriptFile, callback);
      // importScripts falls through to here after starting the compile, so it also returns null.
      default:
         result = null;
      }

      return result;
   }

   public final String[] getMethods() {
      return methodNames;
   }
}
