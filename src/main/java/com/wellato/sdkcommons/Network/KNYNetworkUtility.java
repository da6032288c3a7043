package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.ContentFormattingFactory.KNYBaseContentFormatter;
import com.wellato.sdkcommons.Network.ContentFormattingFactory.KNYContentFormatterFactory;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for the HTTP verbs. None of them throw: every failure is logged and passed
 * to the callback with a null response, and any non-NetworkException is wrapped with code 2030.
 */
public final class KNYNetworkUtility {

    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    /**
     * Method invoked to perform a GET operation.
     * @param URL               The URL to which the GET request is to be sent.
     * @param queryParams       The query params of the request.
     * @param headers           The headers to be added to the request.
     * @param networkCallback   The callback where the response is invoked.
     */
    public static void GET(final String URL, final Map<String, String> queryParams, final HashMap<String, String> headers, final INetworkCallback networkCallback, final Map<String, Object> options){
        try{
            // GET and DELETE send no body and skip validateOptions.
            KNYNetworkCore.getResponse(URL, KNYHttpMethod.GET, headers, queryParams, null, networkCallback ,options);
        }catch (NetworkException e){
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback,null,e);
        } catch (Exception e) {
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback,null,KNYNetworkHelper.convertToNetworkException(e));
        }

    }

    /**
     * Method invoked to perform a POST operation.
     * @param URL               The URL to which the POST request is to be sent.
     * @param queryParams       The query params of the request.
     * @param headers           The headers to be added to the request.
     * @param contentType       The requested content type for the request.
     * @param content           The content to be passed depends on the KNYRequestContentType type to because the
     *                              format should be valid as per requested format.
     * @param networkCallback   The callback where the response is invoked.
     */
    public static void POST(final String URL, final Map<String, String> queryParams, final HashMap<String, String> headers, final KNYRequestContentType contentType, Object content, final INetworkCallback networkCallback, final Map<String, Object> options){

        try{
            // Runs before anything is changed, so a bad flag fails before headers or content are
            // touched. Null options end up in the callback as a wrapped exception.
            KNYNetworkHelper.validateOptions(options);
            // Must run before formatting, because the multipart formatter reads the boundary from
            // the content map, and the header and body must carry the same boundary.
            content = addBoundaryConditionForMultiPartRequest(headers,contentType,content);
            // Null content sends no body, and no formatter is looked up.
            byte[] requestBody = content != null ? getFormattedBody(content,contentType) : null;
            KNYNetworkCore.getResponse(URL, KNYHttpMethod.POST, headers, queryParams, requestBody, networkCallback,options);
        }catch (NetworkException e){
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback,null,e);
        } catch (Exception e) {
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback,null,KNYNetworkHelper.convertToNetworkException(e));
        }

    }

    /**
     * Method invoked to perform a PUT operation.
     * @param URL               The URL to which the PUT request is to be sent.
     * @param queryParams       The query params of the request.
     * @param headers           The headers to be added to the request.
     * @param contentType       The requested content type for the request.
     * @param content           The content to be passed depends on the KNYRequestContentType type to because the
     *                              format should be valid as per requested format.
     * @param networkCallback   The callback where the response is invoked.
     */
    public static void PUT(final String URL, final Map<String, String> queryParams, final HashMap<String, String> headers, final KNYRequestContentType contentType, Object content, final INetworkCallback networkCallback, final Map<String, Object> options){

        try{
            KNYNetworkHelper.validateOptions(options);
            content = addBoundaryConditionForMultiPartRequest(headers,contentType,content);
            byte[] requestBody = (content!=null) ? getFormattedBody(content,contentType) : null;

            KNYNetworkCore.getResponse(URL, KNYHttpMethod.PUT, headers, queryParams, requestBody, networkCallback,options);
        }catch (NetworkException e){
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback,null,e);
        } catch (Exception e) {
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback,null,KNYNetworkHelper.convertToNetworkException(e));
        }

    }

    /**
     * Method invoked to perform a DELETE operation.
     * @param URL               The URL to which the DELETE request is to be sent.
     * @param queryParams       The query params of the request.
     * @param headers           The headers to be added to the request.
     * @param networkCallback   The callback where the response is invoked.
     */
    public static void DELETE(final String URL, final Map<String, String> queryParams, final HashMap<String, String> headers, final INetworkCallback networkCallback, final Map<String, Object> options){

        try{
            KNYNetworkCore.getResponse(URL, KNYHttpMethod.DELETE, headers, queryParams, null, networkCallback,options);
        }catch (NetworkException e){
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback,null,e);
        } catch (Exception e) {
            loggerUtility.logError(e.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback,null,KNYNetworkHelper.convertToNetworkException(e));
        }

    }

    /**
     * The formatter is chosen purely by contentType, so content must already have the shape that
     * formatter expects.
     */
    private static byte[] getFormattedBody(Object content,KNYRequestContentType contentType) throws NetworkException {
        KNYBaseContentFormatter knyBaseContentFormatter = KNYContentFormatterFactory.getContentFormatter(contentType);
        return knyBaseContentFormatter.formatContent(content);
    }

    /**
     * Changes the caller's headers and content map in place. For multipart, content must be a Map
     * and headers non-null; otherwise the cast or put throws, and the caller reports that through
     * the callback. Each call creates a fresh UUID boundary and overwrites any Content-Type
     * header, e.g. "multipart/form-data; boundary=" followed by the UUID.
     */
    private static Object addBoundaryConditionForMultiPartRequest(HashMap<String, String> headers,KNYRequestContentType contentType,Object content){

        if(contentType == KNYRequestContentType.KNYRequestContentTypeMultipart){
            Map contentMap = (Map)content;
            String boundary = KNYNetworkHelper.generateBoundary();
            contentMap.put(KNYNetworkConstants.BOUNDARY,boundary);
            headers.put(KNYNetworkConstants.CONTENTTYPE,"multipart/form-data; boundary="+boundary);
            return contentMap;
        }
        return content;
    }
}
