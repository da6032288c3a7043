/*
 * Internal network settings: option keys for the connection timeout, the certificate policy and
 * background sync, a default timeout value, an error-message format, a default collection
 * capacity, an empty-body marker and a boundary character set.
 */
package com.wellato.sdkcommons.Network;

public class KNYInternalNetworkConstants {

    public static final String NETWORK_CONNECTION_TIMEOUT = "networkConnectionTimeout";

    public static final String ALLOWABLE_CERTIFICATES = "allowableCertificates";

    public static final String TRUST_ALL_CERTIFICATES = "all";

    public static final int NETWORK_DEFAULT_CONNECTION_TIMEOUT = 180000;

    /**
     * Used with String.format and two arguments, for example a message and its details, joined as
     * "message: details".
     */
    public static final String ERR_MESSAGE_WITH_DETAILS_FORMAT = "%s: %s";

    public static final int COLLECTION_DEFAULT_CAPACITY = 32;

    public static final String ENABLE_BACKGROUND_SYNC = "backgroundSyncEnabled";

    public static final String EMPTYBODY_STRING = "EMPTY_BODY";

    /**
     * Holds 64 characters: hyphen, underscore, the ten digits and the lowercase and uppercase
     * letters.
     */
    public static final char[] MULTIPART_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
}
