/*
 * Handles the inventory query like the current listener but looks up the "test04" purchase: after
 * checking that billing still exists and the query succeeded, it sets, saves and shows the premium
 * state and hides the wait screen.
 */
package de.fennenex;

import android.util.Log;

import de.fennenex.request.BillingResult;
import de.fennenex.request.RequestResult;
import de.fennenex.request.RequestStatus;
import de.fennenex.request.ResponseCallback;

class OldBillingInventoryListener implements ResponseCallback {
	final InAppBilling billing;

	OldBillingInventoryListener(InAppBilling inAppBilling_old) {
		billing = inAppBilling_old;
	}

	@Override
	public void onResponse(RequestStatus result, RequestResult inventory) {
		Log.d("GPSBG InAppBilling", "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (billing.billingHelper == null) return;

		// Is it a failure?
		if (result.isFailure()) {
			billing.showError("Failed to query inventory: " + result);
			return;
		}

		Log.d("GPSBG InAppBilling", "Query inventory was successful.");

		/*
		 * Check for items we own.
		 */

		// Do we have the subscription?
		BillingResult premiumPurchase = inventory.getPurchase
				("test04");
		// A null purchase short-circuits to false before handleResult is called, so a user without
		// that item is saved as non-premium.
		billing.premiumPurchased = (premiumPurchase != null && billing
				.handleResult(premiumPurchase));

		Log.d("GPSBG InAppBilling", "User " + (billing.premiumPurchased ?
				"HAS" : "DOES NOT HAVE") + " premium subscription.");

		billing.savePremium();
		billing.updatePremiumButtons();
		billing.setWaitScreen(false);

		Log.d("GPSBG InAppBilling", "Initial inventory query finished; " +
				"enabling main UI.");
	}
}
