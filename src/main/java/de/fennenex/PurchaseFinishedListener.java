/*
 * Handles the end of a purchase flow: failures and results rejected by handleResult show an error,
 * while a successful "premium_12" purchase sets and saves premium, updates the buttons and starts
 * the main activity again.
 */
package de.fennenex;

import android.content.Intent;
import android.util.Log;

import de.fennenex.request.BillingResult;
import de.fennenex.request.RequestStatus;
import de.fennenex.request.ResultCallback;

class PurchaseFinishedListener implements ResultCallback {
	final InAppBilling billing;

	PurchaseFinishedListener(InAppBilling inAppBilling) {
		billing = inAppBilling;
	}

	@Override
	public void onResult(RequestStatus result, BillingResult purchase) {
		Log.d("GPSBG InAppBilling", "Purchase finished: " + result + ", purchase: " + purchase);

		// if we were disposed of in the meantime, quit.
		if (billing.billingHelper == null) return;

		if (result.isFailure()) {
			billing.showError("Error purchasing: " + result);
		} else if (!billing.handleResult(purchase)) {
			billing.showError("Error purchasing. Authenticity verification failed.");
		} else {
			Log.d("GPSBG InAppBilling", "Purchase successful.");

			// Any other successful SKU returns below without hiding the wait screen.
			if (purchase.getSku().equals("premium_12")) {
				// bought the premium upgrade!
				billing.showPremiumDialog(billing.getString(R.string.premiumpurchasedsucessful));
				billing.premiumPurchased = true;
				if (billing.premiumPurchased == true) {
					billing.savePremium();
				}
				billing.updatePremiumButtons();
				billing.setWaitScreen(false);
				Intent restart = new Intent(billing.getBaseContext(), FenneNexActivity.class);
				// SINGLE_TOP reuses the main activity if it is already at the top instead of
				// creating another instance.
				restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				billing.startActivity(restart);
			}
			return;
		}
		// Reached only after an error, so the wait screen is hidden in that case too.
		billing.setWaitScreen(false);
	}
}
