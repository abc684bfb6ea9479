/*
 * A dialog click handler that takes no action; the activity passed in is not kept.
 */
package de.fennenex;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	EmptyDialogClickListener(AddContactActivity addContactActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
