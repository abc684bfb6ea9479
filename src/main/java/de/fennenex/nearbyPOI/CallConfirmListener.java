/*
 * Dialog button handler that places a phone call to the number captured at construction, and
 * starts it through the activity held here.
 */
package de.fennenex.nearbyPOI;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// =================================================================
// class CallConfirmListener
// =================================================================
class CallConfirmListener implements DialogInterface.OnClickListener {

    final NearbyPOIActivity activity;
    final String phoneNumber;

    CallConfirmListener(NearbyPOIActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    public void onClick(DialogInterface dialog, int id) {
        // ACTION_CALL starts the call at once instead of opening the dialer; with phoneNumber
        // "112" the data URI is "tel:112".
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK runs the call screen in its own task, and NO_USER_ACTION stops the activity
        // from treating this switch as a user-chosen leave.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        activity.startActivity(callIntent);
    }
}
