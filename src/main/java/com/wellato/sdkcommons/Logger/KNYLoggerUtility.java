/*
 * Holds one eagerly created singleton that forwards each message to the runtime logger under a
 * fixed tag. The methods differ only in the level number they pass: debug 0, info 1, error 2 and
 * warning 3.
 */
package com.wellato.sdkcommons.Logger;

import com.solvavo.android.KonyApplication;

/**
 * The SDK's logger; it writes through the runtime's logger under the tag "SDKCommons".
 */
public final class KNYLoggerUtility {

    private static final String TAG = "SDKCommons";

    private static final KNYLoggerUtility INSTANCE = new KNYLoggerUtility();

    private KNYLoggerUtility() {
    }

    public static KNYLoggerUtility getSharedInstance() {
        return INSTANCE;
    }

    public void logDebug(String msg) {
        KonyApplication.getLogger().log(0, TAG, msg);
    }

    public void logInfo(String msg) {
        KonyApplication.getLogger().log(1, TAG, msg);
    }

    public void logError(String msg) {
        KonyApplication.getLogger().log(2, TAG, msg);
    }

    public void logWarning(String msg) {
        KonyApplication.getLogger().log(3, TAG, msg);
    }
}
