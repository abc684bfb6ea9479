/*
 * Handles battery-changed broadcasts for BatteryService. It turns the raw level into a percent and
 * stores it in lastLevel, then reads the alarm level and the switch state from tray preferences.
 * It calls the service's alarm() when the percent is below that level, the switch is on, an SMS
 * contact exists and no alarm is already active. After that check it releases the shared
 * WakeLockManager lock.
 */
package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;


import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.AbstractTrayPreference;

class BatteryServiceLevelReceiver extends BroadcastReceiver {
    final BatteryService service;


    BatteryServiceLevelReceiver(BatteryService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Battery Service", "onReceive Intent.ACTION_BATTERY_CHANGED I");

        // A null intent, action or extras bundle ends the call silently, and nothing is stored.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            Log.d("Battery Service", "onReceive Intent.ACTION_BATTERY_CHANGED II");

            Bundle b = intent.getExtras();
            if (b == null) {
                return;
            }

            boolean present = intent.getBooleanExtra(
                    BatteryManager.EXTRA_PRESENT, false);
            String technology = intent
                    .getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            // Without a present battery, nothing is stored and no alarm can fire.
            if (!present) {
                return;
            }

            // The -1 defaults for a missing level or scale skip the calculation, and scale > 0
            // rules out division by zero.
            if (level >= 0 && scale > 0) {
                // Integer division truncates: level 57 on scale 200 gives 5700 / 200 = 28, not
                // 28.5.
                int akkuPercent = (level * 100) / scale;
                Log.d("Battery Service", "Level:" + akkuPercent);
                this.service.lastLevel = akkuPercent;
                try {
                    AbstractTrayPreference prefs = new AppPreferences(this.service.getBaseContext());
                    // Falls back to 1 when battery_alarm_level is unset, so by default only a
                    // percent of 0 is below the threshold.
                    this.service.alarmLevel = prefs.getInt(
                            "battery_alarm_level", 1);
                    Log.d("Battery Service", "progress_level:" + this.service.alarmLevel);
                    try {
                        boolean rc = AlarmStore.noSmsContact(this.service
                                .getBaseContext());

                        // Without an SMS contact, only a toast is shown and the threshold is never
                        // compared.
                        if (rc) {
                            Toast.makeText(this.service.getApplicationContext(),
                                    R.string.please_select_smsnumber,
                                    Toast.LENGTH_LONG).show();

                        } else {
                            boolean belowThreshold = this.service.lastLevel < this.service.alarmLevel;
                            boolean toggleOn = prefs.getBoolean(
                                    "togglebtn_akku", false);

                            // The non-short-circuit & evaluates both flags. For example, with
                            // alarmLevel 20, a percent of 15 and the switch on, alarm() runs, but
                            // only while alarmActive is false; the stop broadcast sets alarmActive
                            // back to false.
                            if (belowThreshold & toggleOn) {
                                Log.d("Battery Service", "Aufruf ALARM()");

                                if (!this.service.alarmActive) {
                                    this.service.alarm();
                                }
                            }
                        }
                    } catch (NullPointerException ex) {

                    }
                    // This runs after the NullPointerException catch, so the lock is still
                    // released when the contact check or alarm() throws one; other exceptions jump
                    // to the outer catch and skip it.
                    WakeLockManager.releaseWakeLock();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
