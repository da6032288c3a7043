/*
 * Static helpers for the request path: building a URL-encoded body from a map, creating a random
 * multipart boundary, checking the options map and query parameters, passing a response or error
 * to a callback, and wrapping any exception as NetworkException code 2030.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class KNYNetworkHelper {

    /**
     * Joins entries in the map's iteration order. For example, {"q":"a b","n":5} gives
     * "q=a+b&n=5". Only String values are URL-encoded as UTF-8. Other values go through
     * String.valueOf, so null becomes "null". Keys are never encoded.
     */
    public static String getEncodedStringFromDictionary(Map<String, Object> hashMap ) throws NetworkException {
        StringBuilder postString = new StringBuilder("");
        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            try {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    postString.append(key).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
                } else {
                    postString.append(key).append('=').append(String.valueOf(value));
                }

            } catch (UnsupportedEncodingException e) {
                KNYLoggerUtility.getSharedInstance().logWarning("Error while encoding params. So we are ignoring the  params with name: " + entry.getKey());
                KNYLoggerUtility.getSharedInstance().logDebug("value: " + entry.getValue());
                // The first encoding failure stops the whole string, even though the warning says
                // the parameter is ignored.
                throw new NetworkException(2030,
                        "SDKCommonsDomain", "Error while encoding string from dictionary.", null);
            }
            postString.append('&');
        }
        int length = postString.length();
        if (length > 0) {
            // Removes the '&' left after the last pair. An empty map gives "".
            postString.delete(length - 1, length);
        }
        return postString.toString();
    }

    public static String generateBoundary() {
        // A random UUID string of 36 characters, letters, digits and hyphens, which fits the set
        // of characters allowed in a multipart boundary.
        return UUID.randomUUID().toString();
    }

    public static void validateOptions(Map options) throws NetworkException {
        // A missing key passes. A key that is present with a non-Boolean value, null included,
        // throws.
        if(options.containsKey(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY) &&  !(options.get(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY) instanceof Boolean)) {
            KNYLoggerUtility.getSharedInstance().logError("Integrity flag 'enableIntegrity' should be a valid Boolean data type.");
            throw new NetworkException(2030,"SDKCommonsDomain","Integrity flag 'enableIntegrity' should be a valid Boolean data type.",null);
        }
    }

    public static void checkAndInvokeNetworkCallback(INetworkCallback callback,HashMap responseDict,NetworkException e){
        // Without a callback, the response and any error are dropped after a warning.
        if(callback != null)
            callback.onNetworkResponseReceived(responseDict,e);
        else
            KNYLoggerUtility.getSharedInstance().logWarning("Callback not provided.");
    }

    public static NetworkException convertToNetworkException(Exception e){
        return new NetworkException(2030,"SDKCommonsDomain",e.getMessage(),e);
    }

    public static boolean validateQueryParams(Map<String,String> queryParams) {
        for(String key : queryParams.keySet()) {
            String value = queryParams.get(key);
            // Returns false at the first value that fails the check. An empty map returns true.
            if(!KNYCommonUtility.isValidString(value))
                return false;
        }
        return true;
    }
}
