/*
 * Adds a preference entry whose confirmation dialog, when accepted with the positive button,
 * starts CopyringtoneActivity to install the bundled alarm sounds; the entry stores no value of
 * its own.
 */
package de.fennenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class DialogPreference_installringtone extends DialogPreference implements DialogInterface.OnClickListener {
    public DialogPreference_installringtone(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The dialog only triggers an action, so nothing is written to shared preferences.
        setPersistent(false);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any other button closes the dialog without doing anything.
        if (which == AlertDialog.BUTTON_POSITIVE) {


			Intent myIntent = new Intent(getContext(), CopyringtoneActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(myIntent);
        }

    }
}
