/*
 * Wraps the store's billing service for one app: startSetup reports whether billing works,
 * queryInventory reads owned purchases on a worker thread, and launchPurchaseFlow opens the
 * store's buy screen, whose answer must then be passed to handleActivityResult. Both the inventory
 * and a new purchase go through verifiedPurchase, which accepts purchase data only when its
 * signature checks against the public key given to the constructor. Between launch and result, the
 * pending flow lives in purchaseRequestCode and purchaseListener; dispose drops that listener.
 */
package de.fennenex.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to the store's in-app billing service: setup, the inventory of owned purchases and the
 * purchase flow. Every purchase is checked against the app's public key before it counts.
 */
public class BillingHelper {

    public static final int RESULT_OK = 0;
    /**
     * Result codes set by the helper itself, reported in RequestStatus alongside the store's own
     * response codes.
     */
    public static final int VERIFICATION_FAILED = -1003;
    public static final int PURCHASE_NOT_COMPLETED = -1005;
    static final String TAG = "BillingHelper";

    final Context context;
    final String signatureBase64;
    /**
     * Bound to the looper of the thread that builds the helper, and handed to RequestTask with
     * each inventory query.
     */
    final Handler handler = new Handler();
    boolean debugLogging;
    boolean disposed;
    int purchaseRequestCode;
    ResultCallback purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper keeps no activity alive.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(ErrorCallback listener) {
        int response = InAppBillingService.isBillingSupported(context.getPackageName());
        // Both outcomes go to onError, and callers tell them apart by the status code, which is 0
        // on success.
        listener.onError(response == RESULT_OK ? new RequestStatus(RESULT_OK, "Setup successful.")
                : new RequestStatus(response, "Billing is not available."));
    }

    public void queryInventoryAsync(ResponseCallback listener) {
        queryInventory(listener);
    }

    /** Queries the owned purchases on a worker thread; the answer comes back on this thread. */
    public void queryInventory(ResponseCallback listener) {
        new Thread(new RequestTask(this, true, null, listener, handler)).start();
    }

    RequestResult queryInventory(boolean refresh, List moreSkus) throws RequestException {
        Bundle owned = InAppBillingService.getPurchases(context.getPackageName());
        int response = owned.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            throw new RequestException(response, "Error refreshing inventory (querying owned items).");
        }
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        RequestResult result = new RequestResult();
        // A single unverified entry fails the whole query instead of being skipped; if two entries
        // share a SKU, the later one stays in the map.
        for (int i = 0; i < data.size(); i++) {
            BillingResult purchase = verifiedPurchase(data.get(i), signatures.get(i));
            if (purchase == null) {
                throw new RequestException(VERIFICATION_FAILED, "Purchase signature verification failed.");
            }
            result.purchases.put(purchase.getSku(), purchase);
        }
        return result;
    }

    void flushRequests() {
        if (debugLogging) {
            Log.d(TAG, "Inventory query ended.");
        }
    }

    public void dispose() {
        disposed = true;
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, ResultCallback listener, String payload) {
        Bundle buy = InAppBillingService.getBuyIntent(context.getPackageName(), sku, payload);
        int response = buy.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            listener.onResult(new RequestStatus(response, "Unable to buy item"), null);
            return;
        }
        purchaseRequestCode = requestCode;
        // Stored only after a good buy intent, so a failed request leaves an earlier pending flow
        // as it was.
        purchaseListener = listener;
        activity.startActivityForResult((Intent) buy.getParcelable("BUY_INTENT"), requestCode);
    }

    /** Hands the store's answer to the purchase flow; false when the result is not the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving after dispose or after the flow has
        // already answered, are left to the caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        ResultCallback listener = purchaseListener;
        // Cleared before the callback, so each launch answers its listener at most once.
        purchaseListener = null;
        // A missing RESPONSE_CODE extra counts as success; a cancelled activity or any nonzero
        // code ends the flow without a purchase.
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", RESULT_OK) != RESULT_OK) {
            listener.onResult(new RequestStatus(PURCHASE_NOT_COMPLETED, "Purchase not completed."), null);
            return true;
        }
        BillingResult purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        listener.onResult(purchase == null ? new RequestStatus(VERIFICATION_FAILED, "Signature verification failed.")
                : new RequestStatus(RESULT_OK, "Success"), purchase);
        return true;
    }

    /** The purchase, when its data is signed by the app's key; else null. */
    BillingResult verifiedPurchase(String data, String signature) {
        // Any failure here, such as a bad key, null or malformed purchase JSON, or an undecodable
        // signature, is logged and yields null, which callers treat as failed verification.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT)) ? new BillingResult(data, signature) : null;
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return null;
        }
    }
}
