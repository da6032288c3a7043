/*
 * Exposes script calls under the kony.automation namespace, dispatching by the position of each
 * name in methodNames, so that position must match its case number in execute. The set and get
 * calls share one field on the KonyApplication instance: setAutomationParameter stores a single
 * String argument there, and getAutomationParameter returns it wrapped in a one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

public final class AutomationLibrary implements Library {

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int index, Object[] params) {

        boolean type;

        switch (index) {
            case 0:
                break;
            case 1: {
                if (params.length == 1)
                {
                    type = (params[0] instanceof String);
                }
                break;
            }
            case 2:
            {
                if (params.length == 1 && (params[0] instanceof String))
                {
                    // Calls with any other argument count or a non-String argument are ignored,
                    // and the stored value is left unchanged.
                    KonyApplication.getInstance().automationParameter = (String)params[0];
                }
                break;
            }
            case 3:
                // Returns whatever was last stored; params are not read.
                return new Object[]{KonyApplication.getInstance().automationParameter};
            default:
                break;
        }

        // Unmatched indexes and the set call return null, meaning no values go back to the script.
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * Index order here must match the case numbers in execute.
     */
    private static String[] methodNames = new String[]{
            "start",
            "startAutomationClient",
            "setAutomationParameter",
            "getAutomationParameter"};
}
