package de.fennenex;

import android.util.Log;

import de.fennenex.request.ErrorCallback;
import de.fennenex.request.RequestStatus;

class OldBillingSetupListener implements ErrorCallback {
	final InAppBilling billing;

	OldBillingSetupListener(InAppBilling inAppBilling_old) {
		billing = inAppBilling_old;
	}

	@Override
	public void onError(RequestStatus result) {
		Log.d("GPSBG InAppBilling", "Setup finished.");

		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			billing.showError("Problem setting up in-app billing: " + result);
			return;
		}

		// Have we been disposed of in the meantime? If so, quit.
		if (billing.billingHelper == null) return;

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		Log.d("GPSBG InAppBilling", "Setup successful. Querying inventory.");
		billing.billingHelper.queryInventory(billing.inventoryListener);
	}
}
