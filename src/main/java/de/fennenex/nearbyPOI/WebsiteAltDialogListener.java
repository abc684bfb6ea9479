/*
 * Click listener that asks for confirmation about the place's website before anything else
 * happens. Each click shows a dialog whose OK button gets WebsiteAltConfirmListener and whose
 * Cancel button gets WebsiteAltCancelListener. Both listeners are given this object, so they reach
 * the detail activity through its activity field.
 */
package de.fennenex.nearbyPOI;

import android.app.AlertDialog;
import android.view.View;

import de.fennenex.R;

// =================================================================
// class WebsiteAltDialogListener
// =================================================================
class WebsiteAltDialogListener implements View.OnClickListener {

    /**
     * The detail activity whose website text the confirm listener reads.
     */
    final NearbyPOIDetailActivity activity;

    WebsiteAltDialogListener(NearbyPOIDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new confirmation dialog on every click.
     */
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity
                .getString(R.string.dialog_nearbyPOI_website_header));
        builder.setIcon(R.drawable.icon);
        // With setCancelable(false), neither back nor a tap outside the dialog closes it, so one
        // of the two buttons must be chosen.
        builder.setCancelable(false)
                .setMessage(R.string.dialog_nearbyPOI_website_content)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new WebsiteAltConfirmListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new WebsiteAltCancelListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
