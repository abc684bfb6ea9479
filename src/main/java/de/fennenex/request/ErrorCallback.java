package de.fennenex.request;

/**
 * Failure path of a billing call. Only the status arrives.
 */
public interface ErrorCallback {
    /**
     * Billing failed
     *
     * @param error The error message including status code and detail message
     */
    void onError(RequestStatus error);
}
