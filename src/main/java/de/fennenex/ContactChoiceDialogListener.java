/*
 * Handles a list dialog click by taking the name at the clicked index, letting the activity
 * resolve it and then applying the resolved entry.
 */
package de.fennenex;

import android.content.DialogInterface;

class ContactChoiceDialogListener implements DialogInterface.OnClickListener {
	final AddContactActivity activity;
	final String[] names;

	ContactChoiceDialogListener(AddContactActivity addContactActivity, String[] names) {
		activity = addContactActivity;
		this.names = names;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index must stay within names.
		activity.selectedEntry = names[which];
		activity.selectedEntry = activity.resolveEntry(activity.selectedEntry);
		activity.applyEntry(activity.selectedEntry);
	}
}
