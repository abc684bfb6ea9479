package de.fennenex.request;

/**
 * Checked exception that carries a RequestStatus.
 */
public class RequestException extends Exception {
    RequestStatus error;

    /**
     * Constructs a RequestException with the given RequestStatus cause and sub exception
     *
     * @param status RequestStatus result code and message
     * @param cause  Sub exception
     */
    public RequestException(RequestStatus status, Exception cause) {
        // status must not be null. Its message becomes the exception message, and RequestTask
        // reads error to report the failure.
        super(status.message, cause);
        error = status;
    }

    /**
     * Constructs a RequestException
     *
     * @param code      Result code
     * @param message   Exception message
     */
    public RequestException(int code, String message) {
        // Same as the two-argument form with no cause.
        this(new RequestStatus(code, message), null);
    }

    /**
     * Constructs a RequestException with the given parameters
     *
     * @param code      Result code
     * @param message   Exception message
     * @param cause     Sub exception
     */
    public RequestException(int code, String message, Exception cause) {
        this(new RequestStatus(code, message), cause);
    }
}
