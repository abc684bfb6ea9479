/*
 * Keeps the SMS-on-call switch and its saved setting in step. Without an SMS contact the setting
 * is forced off with a hint; otherwise the switch state is saved and the Reactivate service is
 * stopped and started again in both cases.
 */
package de.fennenex;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import net.grandcentrix.tray.AppPreferences;

class SmsOnCallSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final AddContactActivity activity;

	SmsOnCallSwitchListener(AddContactActivity addContactActivity) {
		activity = addContactActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {


			//am/aus On Call Switch
			AppPreferences appPreferences = new AppPreferences(activity.getBaseContext());

			//Abfrage ob nummer vorhanden
			if (AlarmStore.noSmsContact(activity.getBaseContext())) {
				// setChecked(false) re-enters this listener when the switch was on; the nested
				// call takes this branch again, and since the switch is then off it ends there.
				Toast.makeText(activity.getApplicationContext(), R.string.please_select_smsnumber, Toast.LENGTH_LONG).show();
				//eintrag in Appprefs
				appPreferences.put("key_switch_allow_sms_oncall", false);
				//Switch auf nicht markiert setzen
				activity.smsOnCallSwitch.setChecked(false);
			} else
				//Einstellung bei Betätigung "am"
				if (activity.smsOnCallSwitch.isChecked()) {
					//Eintrag in AppPrefs, stop und Neustart des Reactivate Service
					appPreferences.put("key_switch_allow_sms_oncall", true);
					// The restart happens whether the switch is on or off; only the saved flag
					// differs.
					activity.stopService(new Intent(activity.getApplicationContext(), Reactivate.class));
					activity.startService(new Intent(activity.getApplicationContext(), Reactivate.class));
				} else {
					appPreferences.put("key_switch_allow_sms_oncall", false);
					activity.stopService(new Intent(activity.getApplicationContext(), Reactivate.class));
					activity.startService(new Intent(activity.getApplicationContext(), Reactivate.class));
				}
		}
		catch (NullPointerException ex) {
			Toast.makeText(activity.getApplicationContext(), "ERROR: open Dialog", Toast.LENGTH_LONG).show();
		}
	}
}
