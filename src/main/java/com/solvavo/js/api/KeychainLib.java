/*
 * Exposes save, retrieve and remove for secure entries under the keychain namespace, reading
 * string fields from a table argument and delegating to SecureKeyChain. Each of the three calls
 * returns a one-element array holding either a status code or the retrieved entry.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

public final class KeychainLib implements Library
{
   private static String[] methodNames = new String[]{"save", "retrieve", "remove"};

   public final Object[] execute(int methodId, Object[] args) {
      // Below API level 18, every method reports -4 without looking at its arguments.
      if(Build.VERSION.SDK_INT < 18) {
         Object[] unsupported = new Object[]{Integer.valueOf(-4)};
         return unsupported;
      } else if(args.length <= 0) {
         Object[] invalidArgs = new Object[]{Integer.valueOf(-50)};
         return invalidArgs;
      } else {
         Object[] result = null;
         Object arg;
         Object identifier;
         LuaTable table;
         switch(methodId) {
         case 0:
            result = new Object[1];
            arg = args[0];
            int saveStatus = -50;
            // Save needs both securedata and identifier to be strings; if either check fails, the
            // status stays -50 and nothing is stored.
            if(arg instanceof LuaTable) {
               table = (LuaTable)arg;
               Object secureData = table.getTable("securedata");
               if(secureData instanceof String) {
                  identifier = table.getTable("identifier");
                  if(identifier instanceof String) {
                     saveStatus = SecureKeyChain.putSecureEntry((String)identifier, (String)secureData);
                  }
               }
            }

            Integer saveResult = Integer.valueOf(saveStatus);
            result[0] = saveResult;
            break;
         case 1:
            result = new Object[1];
            arg = args[0];
            Object entry;
            if(arg instanceof LuaTable && (identifier = ((LuaTable)arg).getTable("identifier")) instanceof String) {
               // On success the element is whatever readSecureEntry returns; otherwise it is -50.
               entry = SecureKeyChain.readSecureEntry((String)identifier);
            } else {
               entry = Integer.valueOf(-50);
            }

            result[0] = entry;
            break;
         case 2:
            result = new Object[1];
            arg = args[0];
            int removeStatus = -50;
            if(arg instanceof LuaTable) {
               identifier = ((LuaTable)arg).getTable("identifier");
               if(identifier instanceof String) {
                  removeStatus = SecureKeyChain.removeSecureEntry((String)identifier);
               }
            }

            Integer removeResult = Integer.valueOf(removeStatus);
            result[0] = removeResult;
         }

         // A method index outside 0 to 2 leaves result null.
         return result;
      }
   }

   public final String[] getMethods() {
      return methodNames;
   }

   public final String getNameSpace() {
      return "keychain";
   }
}
