/*
 * Background job for an inventory query. It calls queryInventory on the BillingHelper, turning a
 * RequestException into that exception's status with a null result. It then flushes the client's
 * requests. It posts the outcome through a CallbackDispatcher unless the client is disposed or no
 * callback is set.
 */
package de.fennenex.request;

import android.os.Handler;

import java.util.List;

class RequestTask implements Runnable {
    final BillingHelper client;
    final List requests;
    final boolean refresh;
    final ResponseCallback callback;
    final Handler handler;

    RequestTask(BillingHelper client, boolean refresh, List requests, ResponseCallback callback, Handler handler) {
        this.client = client;
        this.refresh = refresh;
        this.requests = requests;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The default status, code 0 with a success message, stays only if the query returns
        // normally.
        RequestStatus status = new RequestStatus(0, "Inventory refresh successful.");
        RequestResult result = null;
        try {
            result = client.queryInventory(refresh, requests);
        } catch (RequestException ex) {
            status = ex.error;
        }

        client.flushRequests();

        if (!client.disposed && callback != null) {
            handler.post(new CallbackDispatcher(this, status, result));
        }
    }
}
