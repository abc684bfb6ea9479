// Stand-in for the app store's in-app billing service, which can't be had here. It answers unpaid:
// the store holds no purchases and declines every payment, unless a test's own call sets a purchase.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 6;

    /** SKU to {purchase data, signature}: set only by a test's own call. */
    private static final Map<String, String[]> purchases = new LinkedHashMap<>();

    private InAppBillingService() {
    }

    /** For tests: the store reports this purchase of sku from now on; null data removes it. */
    public static synchronized void setPurchase(String sku, String data, String signature) {
        if (data == null) {
            purchases.remove(sku);
        } else {
            purchases.put(sku, new String[] {data, signature});
        }
    }

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    public static synchronized Bundle getPurchases(String packageName) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : purchases.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /**
     * The store's purchase screen: with no purchase set for sku the payment is declined; else the
     * intent carries the purchase the screen would hand back as its result.
     */
    public static synchronized Bundle getBuyIntent(String packageName, String sku, String payload) {
        Bundle answer = new Bundle();
        String[] purchase = purchases.get(sku);
        if (purchase == null) {
            answer.putInt("RESPONSE_CODE", RESULT_ERROR);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase[0])
                .putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
        return answer;
    }
}
