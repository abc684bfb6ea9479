/*
 * Listens for the BATTERY_ALARM_STOP broadcast and stores its alarm_aktive extra in
 * BatteryService's alarmActive flag, which BatteryServiceLevelReceiver checks before raising
 * another alarm.
 */
package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BatteryAlarmStopReceiver extends BroadcastReceiver {
    final BatteryService service;


    BatteryAlarmStopReceiver(BatteryService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Battery Service",
                "on Receive de.FenneNex.BATTERY_ALARM_STOP");
        // A missing extra also reads as false, which re-arms the alarm.
        this.service.alarmActive = intent.getBooleanExtra("alarm_aktive", false);
    }
}
