package com.wellato.sdkcommons.Exceptions;

/**
 * A failed network call: its SDK error code (2030 IO, 2031-2036 connection, 2041 formatting, 2042
 * integrity properties), the domain that raised it, a message and the cause.
 */
public class NetworkException extends Exception {

    private final int errorCode;

    private final String domain;

    public NetworkException(int errorCode, String domain, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDomain() {
        return domain;
    }
}
