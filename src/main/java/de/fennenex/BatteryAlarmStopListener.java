/*
 * Stop button handler for the battery alarm screen. It broadcasts BATTERY_ALARM_STOP with
 * alarm_aktive false, which BatteryAlarmStopReceiver copies into the service's alarmActive so a
 * later low level can raise an alarm again, and then closes the activity.
 */
package de.fennenex;

import android.content.Intent;
import android.view.View;

class BatteryAlarmStopListener implements View.OnClickListener {
    final BatteryAlarmActivity activity;


    BatteryAlarmStopListener(BatteryAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("de.FenneNex.BATTERY_ALARM_STOP");
        intent.putExtra("alarm_aktive", false);
        activity.getBaseContext().sendBroadcast(intent);
        activity.finish();
    }
}
