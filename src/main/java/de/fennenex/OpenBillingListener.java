package de.fennenex;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK of the contacts-removed dialog: opens the premium screen.
 */
class OpenBillingListener implements DialogInterface.OnClickListener {
	final FenneNexActivity activity;

	OpenBillingListener(FenneNexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, InAppBilling.class));
	}
}
