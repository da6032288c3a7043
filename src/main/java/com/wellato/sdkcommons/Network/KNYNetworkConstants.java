/*
 * Key names and Content-Type values shared by the network code. The multipart formatter reads
 * PARTS and BOUNDARY from the top-level content map, and it matches CONTENTTYPE, PARTCONTENT and
 * PARTNAME as keys inside each part map, ignoring case. It compares a part's declared type against
 * the four CONTENTTYPE_ values. KNYNetworkHelper checks SKIP_MESSAGE_INTEGRITY in the request
 * options.
 */
package com.wellato.sdkcommons.Network;

public class KNYNetworkConstants {

    /**
     *  This represents the header name key.
     */
    public static final String HEADERNAME = "headerName";

    /**
     *  This represents the key of the http response object.
     */
    public static final String HTTPRESPONSE_OBJECT = "httpResponse";

    /**
     * Serves as the HTTP header name for the multipart boundary and as the key of a part's
     * declared type.
     */
    public static final String CONTENTTYPE = "Content-Type";

    public static final String CONTENTTYPE_APPLICATIONJSON = "application/json";

    /**
     * The multipart formatter treats this value and CONTENTTYPE_APPLICATIONURLENCODE the same way.
     */
    public static final String CONTENTTYPE_FORMURLENCODE =  "form/x-www-form-urlencoded";

    public static final String CONTENTTYPE_APPLICATIONURLENCODE =  "application/x-www-form-urlencoded";

    public static final String CONTENTTYPE_OCTETSTREAM = "application/octet-stream";

    public static final String PARTS = "parts";

    public static final String PARTCONTENT = "partContent";

    public static final String PARTNAME = "name";

    public static final String BOUNDARY = "boundary";

    public static final String VALIDATE_RESPONSE = "validateResp";

    public static final String CONTEXT = "context";

    public static final String INTEGRITY_STATUS = "IntegrityStatus";

    public static final String SKIP_MESSAGE_INTEGRITY = "skipMessageIntegrity";

    public static final String SALT = "salt";

    public static final String ALGO  = "algo";

    public static final String HOSTNAMESLIST = "hostNamesList";
}
