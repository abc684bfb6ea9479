/*
 * Dialog button listener whose click does nothing; the activity passed in is ignored.
 */
package de.fennenex;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(FenneNexActivity activity) { }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
