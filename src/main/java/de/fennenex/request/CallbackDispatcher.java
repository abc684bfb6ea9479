/*
 * Posted by RequestTask to its Handler, so the owner's callback gets the captured status and
 * result on that handler's thread.
 */
package de.fennenex.request;

class CallbackDispatcher implements Runnable {
    final RequestTask owner;
    final RequestStatus status;
    final RequestResult result;

    CallbackDispatcher(RequestTask owner, RequestStatus status, RequestResult result) {
        this.owner = owner;
        this.status = status;
        this.result = result;
    }

    @Override
    public void run() {
        owner.callback.onResponse(status, result);
    }
}
