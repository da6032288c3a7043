/*
 * Bridges kony.ui.BrowserSettings script calls to BrowserSafetyHelper's safe-browsing methods,
 * checking arguments before forwarding them. Index 0 passes an origin table's list plus a
 * callback, index 1 returns the helper's info in a one-element array, and index 2 registers a
 * callback for safe-browsing initialization. Bad arguments raise a LuaError with code 11001.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BrowserSafetyHelper;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class BrowserSettingsLibrary implements Library {
    // Script names of the cases below, from their error texts.
    private static final String[] methods = {"setSafeBrowsingWhitelist", "getSafeBrowsingInfo", "setOnSafeBrowsingInitializedCallback"};

    @Override
    public final String[] getMethods() {
        return methods;
    }

    @Override
    public final Object[] execute(int index, Object[] params) {

        switch (index) {
            case 0:
                // Requires exactly two arguments, a LuaTable of origins and then a Function;
                // anything else, including null params, raises the error.
                if (params == null || params.length != 2 || !(params[0] instanceof LuaTable) || !(params[1] instanceof Function)) {
                    throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setSafeBrowsingWhitelist() method", 11001);
                }
                LuaTable originList = (LuaTable) params[0];
                // An empty origin table passes the check but skips the helper call, so the
                // callback is not passed on.
                if (originList.list.size() > 0) {
                    Function callback = (Function) params[1];
                    BrowserSafetyHelper.setSafeBrowsingWhitelist(originList.list, callback);
                }
                break;
            case 1:
                // Neither params nor its length is checked for this call.
                return new Object[]{BrowserSafetyHelper.getSafeBrowsingInfo()};
            case 2:
                // Unlike index 0, arguments after the Function are allowed, because only params[0]
                // is checked.
                if (params == null || params.length <= 0 || !(params[0] instanceof Function)) {
                    throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setOnSafeBrowsingInitializedCallback() method", 11001);
                }

                final Function onSafeBrowsingInitializedCB = (Function) params[0];
                BrowserSafetyHelper.setOnSafeBrowsingInitializedCallback(onSafeBrowsingInitializedCB);
                break;
        }
        // Every call except getSafeBrowsingInfo returns null.
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.BrowserSettings";
    }
}
