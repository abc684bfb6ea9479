/*
 * Stop button of the radius alarm screen. It silences sound, notification 5 and vibration, and
 * cancels alarmTimer. It then sets the flags, broadcasts and closes, like
 * GpsAlarmCountDownTimer.onFinish, but sends no SMS, email or call. It also clears the panic
 * notification first.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

class MapAlarmStopListener implements View.OnClickListener {
    final GPSMapAlarmActivity activity;

    MapAlarmStopListener(GPSMapAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PanicNotificationHelper.clearNotification(activity.getBaseContext());

        if (activity.alarmPlayer.isPlaying()) activity.alarmPlayer.stop();

        activity.notificationManager = (NotificationManager) activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        activity.notificationManager.cancel(5);

        activity.vibrator.cancel();

        // The countdown is cancelled before the prefs update and finish(), while the screen is
        // still open.
        activity.alarmTimer.cancel();

        //update shared prefs
        Preferences prefs = new AppPreferences(activity.getBaseContext());
        // The repeat setting is copied into both flags, the same rule the countdown's finish step
        // applies.
        final Boolean btnRepeat = prefs.getBoolean("togglebtn_repeat", false);

        if (!btnRepeat){
            prefs.put("togglebtn_radius" , false);
            prefs.put("RepeatActive", false);
        }
        else{
            prefs.put("togglebtn_radius" , true);
            prefs.put("RepeatActive", true);
        }

        // Broadcast with alarm_active false so receivers of MAP_ALARM_STOP learn the alarm ended.
        final Intent stopIntent = new Intent();
        stopIntent.setAction("de.FenneNex.MAP_ALARM_STOP");
        stopIntent.putExtra("alarm_active", false);
        activity.getBaseContext().sendBroadcast(stopIntent);

        activity.finish();
    }
}
