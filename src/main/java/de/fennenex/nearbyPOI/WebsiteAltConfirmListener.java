/*
 * Positive-button handler that opens the detail activity's website text with ACTION_VIEW.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// =================================================================
// class WebsiteAltConfirmListener
// =================================================================
class WebsiteAltConfirmListener implements DialogInterface.OnClickListener {

    final WebsiteAltDialogListener owner;

    WebsiteAltConfirmListener(WebsiteAltDialogListener listener) {
        this.owner = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The whole text is parsed as the URI with no changes, so its scheme decides which app
        // handles it.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(owner.activity.websiteText.getText().toString()));
        // The detail activity is not finished here, unlike in the phone and navigation confirm
        // listeners, so the user comes back to it.
        owner.activity.startActivity(intent);
    }

}
