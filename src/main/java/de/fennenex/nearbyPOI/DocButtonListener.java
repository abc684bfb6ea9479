/*
 * Button handler that reads the pref_doc entry from the default shared preferences and passes it
 * to the activity's showAlertDialog, along with the call label and a title line.
 */
package de.fennenex.nearbyPOI;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import de.fennenex.R;

// =================================================================
// class DocButtonListener
// =================================================================
class DocButtonListener implements View.OnClickListener {

    final NearbyPOIActivity activity;

    DocButtonListener(NearbyPOIActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // The preference is read twice with default null, so a value of "0301234" also ends the
        // third argument as ": 0301234". If the entry was never set, the first argument is null
        // and the third ends in ": null".
        activity.showAlertDialog(
                settings.getString(activity
                        .getString(R.string.pref_doc), null),
                activity.getString(R.string.call),
                activity.getString(R.string.pref_doc_title) + ": " +
                        settings.getString(activity
                                .getString(R.string.pref_doc),
                                null)
        );
    }
}
