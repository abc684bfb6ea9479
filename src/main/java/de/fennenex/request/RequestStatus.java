package de.fennenex.request;

import de.fennenex.CodedMessage;

/**
 * The outcome of a billing call: the store's response code (0 is success) and a message.
 */
public class RequestStatus extends CodedMessage {

    public RequestStatus(int code, String message) {
        super(code, message);
    }

    public boolean isSuccess() {
        return code == BillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response: " + code + ")";
    }
}
