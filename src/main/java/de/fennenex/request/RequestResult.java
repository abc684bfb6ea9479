package de.fennenex.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The inventory: the verified purchases the store reports, by SKU.
 */
public class RequestResult {

    final Map<String, BillingResult> purchases = new HashMap<>();

    public BillingResult getPurchase(String sku) {
        return purchases.get(sku);
    }
}
