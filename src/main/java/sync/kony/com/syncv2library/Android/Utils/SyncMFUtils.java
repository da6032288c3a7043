/*
 * Keeps a claims token and reporting parameters in static fields shared by every caller, and hands
 * success or failure results to an optional callback. Both values stay null until set, and each
 * setter overwrites the previous value.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

public class SyncMFUtils {

    private static final String className = "SyncMFUtils";
    private static String claims_Token;
    private static String reporting_Params;

    /**
     * Private constructor blocks instantiation because every member is static.
     */
    private SyncMFUtils() {
    }

    /**
     * Returns null if setToken has not yet been called.
     */
    public static String getToken() {
        SyncLogger.getSharedInstance().logDebug(className, "Returning Token");
        return claims_Token;
    }

    public static void setReportingParams(String reporting) {
        reporting_Params = reporting;
    }

    public static String getReportingParams() {
        return reporting_Params;
    }

    public static void setToken(String token) {
        claims_Token = token;
        SyncLogger.getSharedInstance().logDebug(className, "Token received");
    }

    /**
     * If the callback is null, nothing is invoked; the caller and method names go to CommonUtils
     * for a missing-callback message.
     */
    public static void invokeSuccessCallBack(final SyncCallback syncCallback, Object value, String caller, String method) {
        if (syncCallback != null)
            syncCallback.onSuccess(value);
        else
            CommonUtils.printMissingCallbackMsg(caller, method);
    }

    /**
     * Handles a null callback the same way as the success path, but calls onFailure.
     */
    public static void invokeFailureCallBack(final SyncCallback syncCallback, Object value, String caller, String method) {
        if (syncCallback != null)
            syncCallback.onFailure(value);
        else
            CommonUtils.printMissingCallbackMsg(caller, method);
    }
}
