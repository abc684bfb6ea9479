/*
 * Parses one purchase's JSON, keeping the raw text and signature and reading productId as the SKU
 * and developerPayload as the payload; a missing productId throws JSONException, while a missing
 * payload becomes an empty string.
 */
package de.fennenex.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its signed JSON data and the signature.
 */
public class BillingResult {

    final String originalJson;
    final String signature;
    private final String sku;
    private final String payload;

    BillingResult(String json, String signature) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.originalJson = json;
        this.signature = signature;
        this.sku = data.getString("productId");
        this.payload = data.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
