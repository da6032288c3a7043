/*
 * A mutable holder for one request, passed from the service entry points to its handler. The
 * caller's settings go in, and the connection's response or error comes back on the same object.
 * The option readers look up fixed keys in an untyped map and turn missing or ill-typed values
 * into defaults.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

class KNYHttpServiceParameters {

    private KNYHttpRequest request;

    private KNYHttpResponse response;

    private NetworkException exception;

    /**
     * Raw options from the caller; they must be set before any option reader runs, because the
     * readers use the map directly.
     */
    private Map<String, Object> options;

    private KNYHttpServiceInvokerCompletionListener completionListener;

    public KNYHttpRequest getRequest() {
        return request;
    }

    public void setRequest(KNYHttpRequest request) {
        this.request = request;
    }

    public KNYHttpServiceInvokerCompletionListener getCompletionListener() {
        return completionListener;
    }

    public void setCompletionListener(KNYHttpServiceInvokerCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    public boolean isRunInBackground() {
        // A missing key means true, while a Boolean is unboxed as given, so only an explicit false
        // keeps the request off the background service.
        Object isInBackground = options.get("backgroundSyncEnabled");
        return isInBackground == null || (boolean) isInBackground;
    }

    public boolean canTrustAllCertificates() {
        Object allowableCertificates = options.get("allowableCertificates");
        // Only the exact String "all" gives true; any other value, including a missing one, gives
        // false.
        return "all".equals(allowableCertificates);
    }

    public KNYHttpResponse getResponse() {
        return response;
    }

    public void setResponse(KNYHttpResponse response) {
        this.response = response;
    }
    public void setException(NetworkException exception) {
        this.exception = exception;
    }
    public NetworkException getException() {
        return exception;
    }

    public int getConnectionTimeout() {
        try {
            // A missing key unboxes null and throws NullPointerException, and a non-Integer such
            // as the String "5000" throws ClassCastException. These and any other exception fall
            // back to 180000.
            int timeoutValue = (Integer) options.get("networkConnectionTimeout");
            KNYLoggerUtility.getSharedInstance()
                    .logInfo("Network Connection Timeout Option = " + timeoutValue);
            return timeoutValue;
        } catch (NullPointerException e) {
            KNYLoggerUtility.getSharedInstance()
                    .logInfo("Network Connection Timeout Option is not provided " + e.toString());
            KNYLoggerUtility.getSharedInstance()
                    .logInfo("Falling back to default Network Connection Timeout value : 180000");
            return 180000;
        } catch (ClassCastException e) {
            KNYLoggerUtility.getSharedInstance()
                    .logWarning("Error in Casting the Network Connection Timeout Option " + e.toString());
            KNYLoggerUtility.getSharedInstance()
                    .logInfo("Falling back to default Network Connection Timeout value : 180000");
            return 180000;
        } catch (Exception e) {
            KNYLoggerUtility.getSharedInstance()
                    .logWarning("Exception occurred while retrieving Network Connection Timeout from Options " + e.toString());
            KNYLoggerUtility.getSharedInstance()
                    .logInfo("Falling back to default Network Connection Timeout value : 180000");
            return 180000;
        }
    }
}
