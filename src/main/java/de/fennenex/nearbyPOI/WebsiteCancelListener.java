/*
 * Negative-button handler for WebsiteDialogListener's dialog; cancel() closes it and leaves the
 * detail activity open.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;

// =================================================================
// class WebsiteCancelListener
// =================================================================
class WebsiteCancelListener implements DialogInterface.OnClickListener {

	WebsiteCancelListener(WebsiteDialogListener listener) {
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
