/*
 * Clears one of three saved contacts after the user confirms: for slot 1, 2 or 3 it blanks the
 * stored name, number and email, unchecks and saves both checkboxes, and resets the slot's views
 * to the "add contact" placeholder. Any other index returns without changing anything.
 */
package de.fennenex;

import android.content.DialogInterface;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

class ResetContactClickListener implements DialogInterface.OnClickListener  {
	final AddContactActivity activity;
	final int contactIndex;

	ResetContactClickListener(AddContactActivity addContactActivity, int contact) {
		activity = addContactActivity;
		contactIndex = contact;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final Preferences preferences = new AppPreferences(activity.getBaseContext());

		//Variablen löschen
		if (contactIndex == 1) {

			/*Nummer und Name löschen*/
			preferences.put("CONTACTONENAME", "");
			// Empty strings, not removed keys, mark the slot as cleared.
			preferences.put("CONTACTONENUMBER", "");
			preferences.put("CONTACTONEEMAIL", "");

			/*Felder auf default setzen*/
			activity.contactOneInitial
					.setText("+");
			// Views are reset to match the cleared values: "+" as the initial, hint texts for name
			// and number, and an empty email.
			activity.contactOneName.setText(R.string.tap_to_add_contact);
			activity.contactOneNumber.setText
					(R.string.contact_nonumber);
			activity.contactOneEmail.setText("");
			// Each checkbox's saved flag is cleared together with its view so the two stay in
			// step.
			preferences.put("C1TCBX", false);
			activity.contactOneTextCheckBox.setChecked(false);
			preferences.put("C1CCBX", false);
			activity.contactOneCallCheckBox.setChecked(false);
		} else if (contactIndex == 2) {
			/*Nummer und Name löschen*/
			preferences.put("CONTACTTWONAME", "");
			preferences.put("CONTACTTWONUMBER", "");
			preferences.put("CONTACTTWOEMAIL", "");

			/*Felder auf default setzen*/
			activity.contactTwoInitial
					.setText("+");
			activity.contactTwoName.setText(R.string.tap_to_add_contact);
			activity.contactTwoNumber.setText
					(R.string.contact_nonumber);
			activity.contactTwoEmail.setText("");
			preferences.put("C2TCBX", false);
			activity.contactTwoTextCheckBox.setChecked(false);
			preferences.put("C2CCBX", false);
			activity.contactTwoCallCheckBox.setChecked(false);
		} else if (contactIndex == 3) {
			/*Nummer und Name löschen*/
			preferences.put("CONTACTTHREENAME", "");
			preferences.put("CONTACTTHREENUMBER", "");
			preferences.put("CONTACTTHREEEMAIL", "");

			/*Felder auf default setzen*/
			activity.contactThreeInitial
					.setText("+");
			activity.contactThreeName.setText(R.string.tap_to_add_contact);
			activity.contactThreeNumber.setText
					(R.string.contact_nonumber);
			activity.contactThreeEmail.setText("");
			preferences.put("C3TCBX", false);
			activity.contactThreeTextCheckBox.setChecked(false);
			preferences.put("C3CCBX", false);
			activity.contactThreeCallCheckBox.setChecked(false);
		} else {
			// Indices other than 1 to 3 leave preferences and views untouched and skip the check
			// below.
			return;
		}

		// The result is ignored; the SMS contact check only runs after a slot has been cleared.
		AlarmStore.noSmsContact
				(activity.getBaseContext());

	}
}
