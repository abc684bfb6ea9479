/*
 * Click handler that shows the navigation confirmation dialog for the detail activity. OK goes to
 * NavigationConfirmListener and cancel goes to NavigationCancelListener, each built with this
 * object so they can reach the activity field. It has the same texts and layout as
 * NavigationAltDialogListener and differs only in those two listener classes.
 */
package de.fennenex.nearbyPOI;

import android.app.AlertDialog;
import android.view.View;

import de.fennenex.R;

// =================================================================
// class NavigationDialogListener
// =================================================================
class NavigationDialogListener implements View.OnClickListener {

    final NearbyPOIDetailActivity activity;

    NavigationDialogListener(NearbyPOIDetailActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity
                .getString(R.string.dialog_nearbyPOI_navigation_header));
        builder.setIcon(R.drawable.icon);
        // Because the dialog is not cancelable, Back cannot dismiss it and the user must choose a
        // button.
        builder.setMessage(R.string.dialog_nearbyPOI_navigation_content)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new NavigationConfirmListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new NavigationCancelListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
