package de.fennenex.request;

/**
 * Success path of a billing call. build carries the status.
 */
public interface ResultCallback {
    /**
     * Billing successful
     *
     * @param build  The status info
     * @param result Billing result
     */
    void onResult(RequestStatus build, BillingResult result);
}
