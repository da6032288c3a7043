package com.wellato.sdkcommons.Exceptions;

/**
 * A database statement that cannot be built or run, with its SDK error code and domain.
 */
public class KNYDatabaseException extends Exception {

    private final int errorCode;

    private final String domain;

    public KNYDatabaseException(int errorCode, String domain, String message, Throwable cause) {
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
