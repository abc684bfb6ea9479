/*
 * Handles battery broadcasts for the battery activity: it shows the reported level as a percentage
 * in its text view, stores that level on the activity and reloads the saved alarm level.
 */
package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;

class BatteryLevelReceiver extends BroadcastReceiver {
	final BatteryActivity activity;

	BatteryLevelReceiver(BatteryActivity batteryActivity) {
		activity = batteryActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		//Variable fuer benoetigte Textview
		TextView percentage;
		Log.d("BatteryActivity", "AkkuActivity_Receiver RECEIVED ");
		//Holen des Akkustandes
		percentage = ((TextView) activity.findViewById(R.id.textView3));
		// A missing "level" extra gives -1, which is then displayed as "-1%".
		activity.batteryLevel = intent
				.getIntExtra("level", -1);
		percentage.setText(activity.batteryLevel
				+ "%");
		//Alarmeinstellungen aus AppPrefs laden
		AppPreferences appPreferences = new AppPreferences(activity.getBaseContext());
		// Falls back to 1 when no alarm level has been saved yet.
		activity.alarmLevel = appPreferences.getInt("battery_alarm_level", 1);
		try {
			AlarmStore
					.noSmsContact(activity.getBaseContext());
		} catch (NullPointerException e) {
		}
	}
}
