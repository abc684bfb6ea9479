/*
 * Positive-button handler that starts navigation to the detail activity's address text and then
 * finishes that activity.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// =================================================================
// class NavigationConfirmListener
// =================================================================
class NavigationConfirmListener implements DialogInterface.OnClickListener {

    final NavigationDialogListener owner;

    NavigationConfirmListener(NavigationDialogListener listener) {
        this.owner = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The text is read when OK is pressed. ", " is replaced first, then newlines, then spaces,
        // so "Hauptstr. 1, Köln" becomes "q=Hauptstr.+1+Köln" with the comma dropped.
        owner.activity
                .startActivity(new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q="
                                + owner.activity.addressText.getText()
                                .toString().replace(", ", "+")
                                .replace("\n", "+")
                                .replace(" ", "+"))));
        // finish() takes the detail screen off the back stack once navigation has been requested.
        owner.activity.finish();
    }

}
