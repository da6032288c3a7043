/*
 * getResponse checks its inputs, builds the final URL and headers, starts the HTTP service on the
 * application Context and returns at once. The outcome reaches the caller's callback later through
 * a completion listener. Message-integrity properties live in one static field shared by all
 * requests. A request adds the integrity header when the properties are set, its options don't
 * skip the check and its host qualifies; its response is checked only if validateResp is also
 * true. Input errors found before the request starts are thrown as NetworkException 2030 rather
 * than passed to the callback.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkConstants;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds each request (query, integrity header), hands it to the HTTP service and passes the
 * outcome to the caller's callback. Options: "context" (the application Context, required),
 * networkConnectionTimeout, backgroundSyncEnabled, allowableCertificates, skipMessageIntegrity.
 */
public final class KNYNetworkCore {

    private static HashMap<String, Object> messageIntegrityProperties;

    /**
     * Sets the message-integrity properties (algo, salt, headerName, validateResp, hostNamesList)
     * for every later request; null turns the check off. Invalid properties throw 2042.
     */
    public static void setMessageIntegrityProperties(HashMap<String, Object> properties) throws Exception {
        // Validation runs before the assignment, so properties that fail to validate leave the
        // earlier ones in force.
        if (properties != null) {
            KNYHTTPMessageIntegrityHelper.validateHTTPMessageIntegrityProperties(properties);
        }
        messageIntegrityProperties = properties;
    }

    public static void getResponse(String url, KNYHttpMethod method, HashMap<String, String> headers,
                                   Map<String, String> queryParams, byte[] body,
                                   final INetworkCallback networkCallback, Map<String, Object> options)
            throws NetworkException {
        // A null options map becomes an empty one, which then fails the Context check below.
        final Map<String, Object> requestOptions = options != null ? options : new HashMap<String, Object>();
        Object context = requestOptions.get(KNYNetworkConstants.CONTEXT);
        if (!(context instanceof Context)) {
            throw new NetworkException(2030, "SDKCommonsDomain", "An application Context is required in the options under 'context'.", null);
        }
        if (queryParams != null && !queryParams.isEmpty()) {
            if (!KNYNetworkHelper.validateQueryParams(queryParams)) {
                throw new NetworkException(2030, "SDKCommonsDomain", "Query params should have valid string values.", null);
            }
            url = url + (url.contains("?") ? "&" : "?")
                    + KNYNetworkHelper.getEncodedStringFromDictionary(new HashMap<String, Object>(queryParams));
        }
        final URL requestUrl;
        try {
            // Spaces are not sent raw on the request line (OData filters hold them).
            requestUrl = new URL(url.replace(" ", "%20"));
        } catch (MalformedURLException e) {
            throw new NetworkException(2030, "SDKCommonsDomain", e.getMessage(), e);
        }
        // The headers are copied so the integrity header added below never lands in the caller's
        // map.
        HashMap<String, String> requestHeaders = headers != null ? new HashMap<String, String>(headers) : new HashMap<String, String>();
        // This local snapshot keeps header generation and response validation on the same
        // properties, even if the static field changes while the request runs.
        final HashMap<String, Object> integrityProperties = messageIntegrityProperties;
        // Boolean.TRUE.equals makes a missing or non-Boolean skip option count as false.
        final boolean checkIntegrity = integrityProperties != null
                && !Boolean.TRUE.equals(requestOptions.get(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY))
                && KNYHTTPMessageIntegrityHelper.isIntegrityCheckRequiredForURL(requestUrl.getHost(), integrityProperties);
        if (checkIntegrity) {
            requestHeaders.put(integrityProperties.get(KNYNetworkConstants.HEADERNAME).toString(),
                    KNYHTTPMessageIntegrityHelper.generateRequestHeaderForIntegrity(body, integrityProperties));
        }

        KNYHttpServiceParameters serviceParameters = new KNYHttpServiceParameters();
        serviceParameters.setRequest(new KNYHttpRequest(requestUrl, method, requestHeaders, body));
        serviceParameters.setOptions(requestOptions);
        serviceParameters.setCompletionListener(new KNYHttpServiceInvokerCompletionListener() {
            @Override
            public void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest request,
                                                        KNYHttpServicePhase phase, NetworkException exception) {
                // Earlier phases are ignored; the callback is invoked only on EndRequest.
                if (phase != KNYHttpServicePhase.EndRequest) {
                    return;
                }
                if (exception != null) {
                    KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, exception);
                    return;
                }
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put(KNYNetworkConstants.HTTPRESPONSE_OBJECT, response);
                // The response is validated only when this request sent the integrity header and
                // validateResp is Boolean true; otherwise the status is notRequired, even if
                // properties are set.
                result.put(KNYNetworkConstants.INTEGRITY_STATUS, checkIntegrity && Boolean.TRUE.equals(
                        integrityProperties.get(KNYNetworkConstants.VALIDATE_RESPONSE))
                        ? validateResponse(response, integrityProperties) : KNYIntegrityCheckStatus.notRequired);
                KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, result, null);
            }
        });
        // API 26 and above start the request through the JobIntentService variant and older
        // versions through the plain service; both receive the same parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KNYHttpJobIntentService.startHttpConnection((Context) context, serviceParameters);
        } else {
            KNYHttpService.startHttpConnection((Context) context, serviceParameters);
        }
    }

    /**
     * The response carries "NONCE;CHECKSUM" in the same header as the request; the checksum is
     * recomputed over the body with the "Response:" prefix.
     */
    private static KNYIntegrityCheckStatus validateResponse(KNYHttpResponse response, Map properties) {
        String header = response.getHeader(properties.get(KNYNetworkConstants.HEADERNAME).toString());
        // A missing header and a header without ';' both fail; e.g. "n1;c1" splits at index 2 into
        // the nonce n1 and the expected checksum c1.
        int separator = header == null ? -1 : header.indexOf(';');
        if (separator < 0) {
            return KNYIntegrityCheckStatus.failed;
        }
        String checksum = KNYHTTPMessageIntegrityHelper.generateCheckSumForData(response.getBody(),
                header.substring(0, separator), KNYNetworkExchangeType.Response, properties);
        // The text after the first ';' must equal the recomputed checksum exactly, case included.
        return header.substring(separator + 1).equals(checksum) ? KNYIntegrityCheckStatus.passed : KNYIntegrityCheckStatus.failed;
    }
}
