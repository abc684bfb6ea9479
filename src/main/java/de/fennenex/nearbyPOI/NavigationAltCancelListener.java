/*
 * Negative-button handler for the dialog that NavigationAltDialogListener builds; cancel() closes
 * the dialog and does nothing else, so the detail activity stays open.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;

// =================================================================
// class NavigationAltCancelListener
// =================================================================
class NavigationAltCancelListener implements DialogInterface.OnClickListener {

	NavigationAltCancelListener(NavigationAltDialogListener listener) {
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
