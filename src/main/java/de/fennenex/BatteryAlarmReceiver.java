/*
 * Receives the alarm broadcast and copies its "alarm_aktive" flag into the battery activity's
 * alarmTriggered field, which becomes false when the extra is absent.
 */
package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BatteryAlarmReceiver extends BroadcastReceiver {
	final BatteryActivity activity;

	BatteryAlarmReceiver(BatteryActivity batteryActivity) {
		activity = batteryActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BatteryActivity", "AkkuActivity_Receiver_Alarm RECEIVED ");
		activity.alarmTriggered =
				intent.getBooleanExtra("alarm_aktive", false);
	}
}
