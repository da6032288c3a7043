/*
 * Performs one blocking HTTP exchange described by a KNYHttpServiceParameters and writes the
 * outcome back onto that same object. invokeHttpConnection first checks for an active network. It
 * then opens the connection, optionally swaps the TLS socket factory, applies timeouts, method and
 * headers, streams a fixed-length body, and reads the status, headers and body. Handled network
 * failures become NetworkException codes 2030 to 2035 instead of being thrown, and no connectivity
 * records code 2036 with no response. Results reach the caller only through setResponse and
 * setException.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.solvavo.api.net.KonyAllowAllTrustManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;

class KNYHttpConnectionUtil {

    /**
     * If a listed exception is caught, a response is still built from whatever was read before the
     * failure, for example status 0 with null headers and body when opening fails. Both the
     * response and the exception are then stored. Exceptions outside the catch list propagate to
     * the caller.
     */
    public static void invokeHttpConnection(Context context, KNYHttpServiceParameters serviceParams) {
        KNYHttpRequest request = serviceParams.getRequest();
        URL url = request.getUrl();
        HttpURLConnection connection = null;

        NetworkInfo activeNetwork = ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no active network, which is treated the
        // same as not connected.
        boolean connected = (activeNetwork == null) ? false : activeNetwork.isConnected();
        NetworkException networkException = null;
        KNYHttpResponse response = null;
        byte[] responseBody = null;
        String responseMessage = null;
        int responseCode = 0;
        Map<String, List<String>> responseHeaders = null;

        if (connected) {

            try {
                connection = (HttpURLConnection) url.openConnection();
                if (connection instanceof HttpsURLConnection) {
                    configureHttpsConnection((HttpsURLConnection) connection, serviceParams);
                }
                // One value serves as both the connect timeout and the read timeout, in the
                // milliseconds HttpURLConnection expects.
                connection.setConnectTimeout(serviceParams.getConnectionTimeout());
                connection.setReadTimeout(serviceParams.getConnectionTimeout());

                connection.setRequestMethod(request.getMethod().toString());

                setRequestHeaders(connection, request.getHeaders());
                connection.setDoInput(true); /* specify that connection will be used for reading response from it */
                // The no-cache request header asks caches to revalidate, and setUseCaches(false)
                // keeps the local HttpURLConnection cache out of the exchange.
                connection.addRequestProperty("Cache-Control", "no-cache");
                connection.setUseCaches(false);

                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true); /* We intend to write to this connection. */
                    // Fixed-length streaming must be set before connect. The body is then streamed
                    // without buffering, and HttpURLConnection fails the request if the bytes
                    // written differ from body.length.
                    connection.setFixedLengthStreamingMode(body.length);
                }

                //open the actual URL connection
                connection.connect();

                if (body != null) {
                    writeRequestBody(connection, body);
                }

                // getResponseCode completes sending the request and reads the status line. The
                // later call inside readResponseBody returns the cached value.
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();

                responseHeaders = connection.getHeaderFields();

                responseBody = readResponseBody(connection);
            } catch (ConnectException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException = new NetworkException(2034,
                        "SDKCommonsDomain",
                        String.format("%s: %s",
                                "Unable to connect to host", url),
                        e);
            } catch (UnknownHostException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException = new NetworkException(2035,
                        "SDKCommonsDomain",
                        String.format("%s: %s",
                                "Host is not found", url),
                        e);
            } catch (ConnectTimeoutException e) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to Connection timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException = new NetworkException(2031, "SDKCommonsDomain", String.format("%s: %s", "Network call failed due to connection timeout", ("Exception while making a network connection to " + url + " With Connection timeout issue")), e);
            } catch (SocketTimeoutException e) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to socket timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException = new NetworkException(2032, "SDKCommonsDomain", String.format("%s: %s", "Network call failed due to socket connection timeout", e.getMessage()), e);
            } catch (GeneralSecurityException e) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed while making secure connection");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException = new NetworkException(2033, "SDKCommonsDomain", String.format("%s: %s", "Network call failed due to security related issues", url), e);
            } catch (IOException e) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                networkException = new NetworkException(2030, "SDKCommonsDomain", String.format("%s: %s", ("Network call failed due to IO related issues " + e.getMessage()), "Exception while making a network connection to ") + " " + url, e);
            }
        } else {
            // In this branch no response object is set, so callers see only the exception.
            serviceParams.setException(new NetworkException(2036, "SDKCommonsDomain", "No active internet connectivity found", null));
            return;
        }

        response = new KNYHttpResponse();
        response.setBody(responseBody);
        response.setHeaders(responseHeaders);
        response.setStatusCode(responseCode);
        response.setStatusMsg(responseMessage);
        serviceParams.setResponse(response);
        serviceParams.setException(networkException);
    }

    /**
     * Closing flushes the BufferedOutputStream into the connection. An IOException from close is
     * logged and not rethrown.
     */
    private static void writeRequestBody(HttpURLConnection connection, byte... body) throws IOException {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(connection.getOutputStream());
            out.write(body);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * addRequestProperty appends rather than replaces, so a caller-supplied Cache-Control header
     * ends up alongside the no-cache value added afterwards. A null or empty map adds nothing.
     */
    private static void setRequestHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * For status 400 to 599 the body comes from getErrorStream, because getInputStream throws for
     * those codes. A null stream yields an empty array rather than null.
     */
    private static byte[] readResponseBody(HttpURLConnection connection)
            throws IOException {
        BufferedInputStream in = null;
        byte[] responseBody = null;
        try {
            int responseCode = connection.getResponseCode();

            int contentLength = connection.getContentLength();
            InputStream inputStream;
            if (responseCode >= 400 && responseCode < 600) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }
            if (inputStream == null) {
                return new byte[0];
            }
            in = new BufferedInputStream(inputStream);

            int i;
            byte[] buff = new byte[1024];
            // The array is sized from the Content-Length header, not from the bytes actually read.
            // For 2500, reads of up to 1024 bytes are copied at offsets 0, 1024 and 2048.
            if (contentLength > 0) {
                responseBody = new byte[contentLength];
                int cur = 0;

                while ((i = in.read(buff)) != -1) {
                    System.arraycopy(buff, 0, responseBody, cur, i);
                    cur += i;
                }
            } else { //stream of unknown size, or empty.
                // getContentLength returns -1 when the header is absent, and then the bytes are
                // gathered in a growing ByteArrayOutputStream.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((i = in.read(buff)) != -1) {
                    bos.write(buff, 0, i);
                }

                responseBody = bos.toByteArray();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }
        return responseBody;
    }

    /**
     * Only when canTrustAllCertificates is set does this install a TLS context whose only trust
     * manager is the imported getInstance one, with default key managers and random source given
     * as null. Otherwise the connection keeps its default socket factory.
     */
    private static void configureHttpsConnection(HttpsURLConnection connection, KNYHttpServiceParameters serviceParameters)
            throws NoSuchAlgorithmException, KeyManagementException {

        if (serviceParameters.canTrustAllCertificates()) {
            SSLContext sc = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = new TrustManager[]{KonyAllowAllTrustManager.getInstance()};
            sc.init(null, trustManagers, null);
            connection.setSSLSocketFactory(sc.getSocketFactory());
        }
    }

}
