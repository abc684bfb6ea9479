/*
 * Reacts to the panic on/off switch on PanicActivity. After checking for an SMS contact, it stores
 * the switch state under togglebtn_onoff in tray preferences and starts or stops PanicService to
 * match. A NullPointerException anywhere in the handler becomes an error toast.
 */
package de.fennenex;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;


import net.grandcentrix.tray.AppPreferences;

class PanicToggleListener implements CompoundButton.OnCheckedChangeListener {
	final PanicActivity activity;


	PanicToggleListener(PanicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			boolean rc;

			AppPreferences prefs = new AppPreferences(
					this.activity.getBaseContext());
			rc = AlarmStore.noSmsContact(this.activity.getBaseContext());
			// A true AlarmStore.noSmsContact forces the switch off and stores false, so PanicService is not started.
			if (rc) {
				Toast.makeText(this.activity.getApplicationContext(),
						R.string.please_select_smsnumber, Toast.LENGTH_LONG)
						.show();
				prefs.put("togglebtn_onoff", false);
				// setChecked(false) re-enters this listener only if the switch was on; the nested
				// call takes this branch again and stores false once more.
				this.activity.onOffSwitch.setChecked(false);
				this.activity.serviceEnabled = false;
			} else {
				if (this.activity.onOffSwitch.isChecked()) {
					prefs.put("togglebtn_onoff", true);

					Intent intent = new Intent(
							this.activity.getBaseContext(),
							PanicService.class);
					// The service is started with the base context, while the stop below goes
					// through the activity; both name the same PanicService class.
					this.activity.getBaseContext().startService(intent);
				} else {
					prefs.put("togglebtn_onoff", false);
					this.activity.stopService(new Intent(
							this.activity.getBaseContext(),
							PanicService.class));
				}
			}
		} catch (NullPointerException ex) {
			Toast.makeText(this.activity.getApplicationContext(),
					"ERROR: open Dialog", Toast.LENGTH_LONG).show();
		}
	}
}
