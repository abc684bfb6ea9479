/*
 * Dialog click handler that keeps nothing from its activity argument and does nothing on click.
 */
package de.fennenex;

import android.content.DialogInterface;

class VoiceDialogListener implements DialogInterface.OnClickListener {
    VoiceDialogListener(VoiceActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
