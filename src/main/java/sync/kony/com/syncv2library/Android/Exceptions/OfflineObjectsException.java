/*
 * A checked exception that carries an int error code and a domain string beside its message and
 * cause. Both are fixed at construction and read through getters.
 */
package sync.kony.com.syncv2library.Android.Exceptions;

/**
 * A failed offline-objects operation, with its error code and domain.
 */
public class OfflineObjectsException extends Exception {

    private final int errorCode;

    private final String domain;

    public OfflineObjectsException(int errorCode, String domain, String message, Throwable cause) {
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
