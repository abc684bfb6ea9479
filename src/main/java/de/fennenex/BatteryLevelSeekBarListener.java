/*
 * Lets the user pick the battery alarm level with a seek bar: each move updates the label and the
 * activity's alarmLevel, and releasing the thumb saves the level, switches the battery toggle on
 * and may raise the alarm at once.
 */
package de.fennenex;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Toast;

import net.grandcentrix.tray.AppPreferences;

class BatteryLevelSeekBarListener implements SeekBar.OnSeekBarChangeListener  {
	final BatteryActivity activity;

	BatteryLevelSeekBarListener(BatteryActivity batteryActivity) { activity = batteryActivity;	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.levelText.setText(progress + "%");
		activity.alarmLevel = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		AppPreferences appPreferences = new AppPreferences(activity.getBaseContext());
		activity.premium = appPreferences.getBoolean("premium", false);
		if (activity.premium) {
			activity.batteryThreshold = 0;
		} else {
			activity.batteryThreshold = 0;
		}
		// Both branches above set the threshold to 0, so any alarm level of 0 or more is saved and
		// the battery toggle is switched on.
		if (activity.alarmLevel >= activity.batteryThreshold) {
			appPreferences.put("battery_alarm_level", activity.alarmLevel);
			appPreferences.put("togglebtn_akku", true);
		} else {
			Toast.makeText(activity.getApplicationContext(), R
					.string.demo_battery, Toast.LENGTH_LONG).show();
			appPreferences.put("togglebtn_akku", false);
			activity.alarmSwitch.setChecked(false);
			activity.toggleOn = false;
			activity.stopService(new Intent(activity.getBaseContext(), BatteryService.class));
		}
		try {
			if (AlarmStore
					.noSmsContact(activity.getBaseContext()))
				Toast.makeText(activity.getApplicationContext(), R.string
						.please_select_smsnumber, Toast
						.LENGTH_LONG).show();
			else {
				// Example: battery level 15 with alarm level 20 counts as below; the alarm then
				// fires only when the toggle is on and no alarm has already been triggered.
				boolean belowAlarmLevel = activity.batteryLevel <
						(activity.alarmLevel);
				if (activity.toggleOn & belowAlarmLevel) {
					if (!activity.alarmTriggered)
						activity.alarm();
				}
			}
		} catch (NullPointerException e) {
		}

	}
}
