/*
 * Positive-button handler that opens the dialer with the detail activity's phone text filled in,
 * then closes that activity.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// =================================================================
// class PhoneConfirmListener
// =================================================================
class PhoneConfirmListener implements DialogInterface.OnClickListener {

    final PhoneDialogListener owner;

    PhoneConfirmListener(PhoneDialogListener listener) {
        this.owner = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The text is read when OK is pressed and sent as "tel:" plus the number. finish() follows
        // at once, so Back from the dialer skips the detail screen.
        owner.activity.startActivity(new Intent(
                android.content.Intent.ACTION_DIAL, Uri.parse("tel:"
                + owner.activity.phoneText.getText().toString())));
        owner.activity.finish();
    }

}
