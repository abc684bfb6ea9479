/*
 * On a dialog click, loads the saved alert message, or the default inform text if none is saved,
 * and sends it by SMS and by email to all contacts through AlertSender.
 */
package de.fennenex;

import android.content.DialogInterface;

import net.grandcentrix.tray.AppPreferences;

import de.fennenex.helper.AlertSender;

class SmsMessageDialogClickListener implements DialogInterface.OnClickListener  {
	final AddContactActivity activity;

	SmsMessageDialogClickListener(AddContactActivity addContactActivity) {
		activity = addContactActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Laden der Sms-Nachricht aus appprefs
		final AppPreferences appPrefs = new AppPreferences(activity.getBaseContext());
		final String sms_message = appPrefs.getString
				("et_contacts_smsmessage", activity.getString(R.string
						.contacts_message_inform));
		//Senden des Smsalarms und ggf. E-Mail an alle Kontakte
		AlertSender.sendSmsToAll(activity.getBaseContext(), sms_message);
		// The email step runs after the SMS step and uses the same message text.
		AlertSender.sendEmailAlerts(activity.getBaseContext(), sms_message);
	}
}
