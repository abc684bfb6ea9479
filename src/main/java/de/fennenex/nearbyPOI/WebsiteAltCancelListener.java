/*
 * Negative-button handler for the website confirmation dialog; cancel() closes the dialog and
 * nothing is opened.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;

// =================================================================
// class WebsiteAltCancelListener
// =================================================================
class WebsiteAltCancelListener implements DialogInterface.OnClickListener {

    WebsiteAltCancelListener(WebsiteAltDialogListener listener) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
