/*
 * Dialog click listener whose constructor ignores its activity and whose onClick does nothing.
 */
package de.fennenex;

import android.content.DialogInterface;

class PanicDialogClickListener implements DialogInterface.OnClickListener {
	PanicDialogClickListener(PanicActivity panicActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
