package de.fennenex.request;

/**
 * RequestTask delivers this through its handler. The result is null when the query threw.
 */
public interface ResponseCallback {
    /**
     * Billing response
     *
     * @param responseStatus The status info for the response
     * @param queryInventory The inventory info for the response; <tt>null</tt> if the status is an error
     */
    void onResponse(RequestStatus responseStatus, RequestResult queryInventory);
}
