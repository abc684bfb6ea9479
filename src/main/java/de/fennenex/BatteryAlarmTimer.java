/*
 * Counts down on the battery alarm screen, printing the remaining seconds on each tick. When time
 * runs out, it silences the alarm, sends the battery SMS and e-mail alerts, places a call, re-arms
 * BatteryService through the stop broadcast and closes the screen. It shares alarmPlayer, helper
 * and the static notificationManager with BatteryAlarmActivity.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.fennenex.helper.AlertSender;
import de.fennenex.helper.CallDialer;

class BatteryAlarmTimer extends CountDownTimer {
    final BatteryAlarmActivity activity;
    final TextView textView;

    BatteryAlarmTimer(BatteryAlarmActivity activity, long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        // Sound, notification 9 and vibration are all stopped before any alert is sent.
        if (this.activity.alarmPlayer.isPlaying()) this.activity.alarmPlayer.stop();

        // This overwrites the static field on BatteryAlarmActivity, so any other code reading that
        // field sees this manager afterwards.
        BatteryAlarmActivity.notificationManager =
                (NotificationManager)activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        BatteryAlarmActivity.notificationManager.cancel(9);

        Vibrator v = (Vibrator) activity.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel();

        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // The null default means an unset pref_smsmessage_battery passes null to both AlertSender
        // calls.
        String message = sharedPref.getString(activity.getString(R.string.pref_smsmessage_battery),null);

        AlertSender.sendSmsToAll(activity.getBaseContext(), message);
        AlertSender.sendEmailAlerts(activity.getBaseContext(), message);

        this.activity.helper = new CallDialer();
        // A new CallDialer replaces any earlier one stored on the activity, and it is called with
        // argument 0.
        this.activity.helper.dialNumber(activity.getBaseContext(), 0);

        // BatteryAlarmStopReceiver copies alarm_aktive into alarmActive, so false lets
        // BatteryServiceLevelReceiver raise a new alarm.
        Intent intent = new Intent();
        intent.setAction("de.FenneNex.BATTERY_ALARM_STOP");
        intent.putExtra("alarm_aktive", false);
        activity.getBaseContext().sendBroadcast(intent);

        activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows one second less than the whole seconds left: 5000 ms gives "4 sec.", 2000 ms gives
        // "1 sec.", and from 1999 ms down the text switches to the sent message.
        this.textView.setText((((millisUntilFinished / 1000) - 1) + " sec."));
        if ((millisUntilFinished / 1000) <= 1) {
            this.textView.setText(R.string.notification_Battery_sms_sent);
        }
    }
}
