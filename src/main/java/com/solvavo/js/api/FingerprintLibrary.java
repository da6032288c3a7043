/*
 * Exposes three local-authentication operations to script code, routing each call by index to the
 * helper returned by FingerprintHelper.getInstance for the stored Context. On platform versions
 * below 23, execute logs a message and returns the single code 5008 before any dispatch. Only the
 * status query fills the result array; authenticate, cancel and unknown indices return null.
 */
package com.solvavo.js.api;

import android.content.Context;

import app.segment.FingerprintHelper;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

public final class FingerprintLibrary implements Library {

    private Context context;

    /**
     * The position of each name is the modIndex that execute switches on, so reordering this array
     * changes which operation a script name reaches.
     */
    private static String[] methodNames = {
            "getStatusForAuthenticationMode", //0
            "authenticate", //1
            "cancelAuthentication" //2
    };

    public FingerprintLibrary(Context context) {
        this.context = context;
    }

    @Override
    public Object[] execute(int modIndex, Object[] paramMap) {
        Object[] output = null;
        if (KonyMain.mSDKVersion < 23) {
            KonyApplication.getLogger().log(0, "JSFingerPrintLib", "Touch-Id API is supported from Android M and above versions");
            output = new Object[]{5008};
            return output;
        }
        switch (modIndex) {
            case 0:
                output = FingerprintHelper.getInstance(context).getAuthenticationStatus(paramMap);
                break;

            case 1:
                FingerprintHelper.getInstance(context).authenticate(paramMap);
                break;

            case 2:
                FingerprintHelper.getInstance(context).cancelAuthentication();
                break;

            default:
                break;
        }
        return output;
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.localAuthentication";
    }
}
