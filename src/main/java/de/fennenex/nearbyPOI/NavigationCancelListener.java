/*
 * Negative-button handler for NavigationDialogListener's dialog; cancel() only closes the dialog
 * and leaves the detail activity as it is.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;

// =================================================================
// class NavigationCancelListener
// =================================================================
class NavigationCancelListener implements DialogInterface.OnClickListener {

	NavigationCancelListener(NavigationDialogListener listener) {
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
