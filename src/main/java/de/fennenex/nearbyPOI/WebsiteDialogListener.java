/*
 * Click handler that asks before opening the website. It shows a dialog with the website header
 * and content strings, where OK runs WebsiteConfirmListener and cancel runs WebsiteCancelListener.
 * Both get this object, and the confirm side reads the website text through its activity field.
 */
package de.fennenex.nearbyPOI;

import android.app.AlertDialog;
import android.view.View;

import de.fennenex.R;

// =================================================================
// class WebsiteDialogListener
// =================================================================
class WebsiteDialogListener implements View.OnClickListener {

    final NearbyPOIDetailActivity activity;

    WebsiteDialogListener(NearbyPOIDetailActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity
                .getString(R.string.dialog_nearbyPOI_website_header));
        builder.setIcon(R.drawable.icon);
        // Not cancelable, so Back and outside touches leave it open until a button is pressed; a
        // new dialog is built on each click.
        builder.setCancelable(false)
                .setMessage(R.string.dialog_nearbyPOI_website_content)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new WebsiteConfirmListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new WebsiteCancelListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
