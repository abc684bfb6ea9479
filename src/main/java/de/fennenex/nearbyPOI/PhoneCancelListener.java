/*
 * Negative-button handler for PhoneDialogListener's dialog; cancel() closes it, and nothing is
 * dialed or finished.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;

// =================================================================
// class PhoneCancelListener
// =================================================================
class PhoneCancelListener implements DialogInterface.OnClickListener {

	PhoneCancelListener(PhoneDialogListener listener) {
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
