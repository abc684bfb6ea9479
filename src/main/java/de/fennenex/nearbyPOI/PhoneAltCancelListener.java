/*
 * Negative-button handler for PhoneAltDialogListener's dialog; cancel() closes the dialog without
 * dialing and without finishing the detail activity.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;

// =================================================================
// class PhoneAltCancelListener
// =================================================================
class PhoneAltCancelListener implements DialogInterface.OnClickListener {

    PhoneAltCancelListener(PhoneAltDialogListener listener) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
