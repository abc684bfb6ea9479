/*
 * Handles the outcome of an in-app purchase for InAppBilling. It does nothing once billingHelper
 * is null. On a failed request, or when handleResult rejects the result, it shows an error and
 * hides the wait screen. For the test04 SKU it marks premium as bought, saves it, refreshes the
 * premium buttons and returns to FenneNexActivity. Other SKUs that pass verification leave the
 * wait screen as it is.
 */
package de.fennenex;

import android.content.Intent;
import android.util.Log;

import de.fennenex.request.BillingResult;
import de.fennenex.request.RequestStatus;
import de.fennenex.request.ResultCallback;

class InAppBillingPurchaseListener implements ResultCallback {
    final InAppBilling billing;


    InAppBillingPurchaseListener(InAppBilling billing) {
        this.billing = billing;
    }

    @Override
    public void onResult(RequestStatus requestStatus, BillingResult result) {

        Log.d("GPSBG InAppBilling", "Purchase finished: " + requestStatus + ", purchase: "
                + result);

        // A null billingHelper ends the call before anything is shown, including the wait screen
        // update.
        if (this.billing.billingHelper == null) {
            return;
        }

        String sku1 = "test04";

        if (requestStatus.isFailure()) {
            this.billing.showError("Error purchasing: " + requestStatus);
            this.billing.setWaitScreen(false);
            return;
        }

        // handleResult returning false is reported to the user as a failed authenticity check.
        if (!this.billing.handleResult(result)) {
            this.billing.showError("Error purchasing. Authenticity verification failed.");
            this.billing.setWaitScreen(false);
            return;
        }

        Log.d("GPSBG InAppBilling", "Purchase successful.");

        if (result.getSku().equals(sku1)) {
            this.billing.showMessage(this.billing.getString(R.string.premiumpurchasedsucessful));
            this.billing.premiumPurchased = true;
            if (this.billing.premiumPurchased) {
                this.billing.savePremium();
            }

            this.billing.updatePremiumButtons();


            // The wait screen is hidden before FenneNexActivity is started.
            this.billing.setWaitScreen(false);


            Intent intent = new Intent(this.billing.getBaseContext(),
                    FenneNexActivity.class);

            // SINGLE_TOP reuses an instance of FenneNexActivity already on top instead of
            // stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            this.billing.startActivity(intent);
        }
    }
}
