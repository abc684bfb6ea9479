/*
 * Counts down and shows the remaining seconds each tick, then on finish stops the alarm sound,
 * cancels notification 22 and the vibration. It then sends the panic text from the default
 * SharedPreferences by SMS and e-mail through AlertSender, dials through CallDialer and closes the
 * activity. The sound, notification and vibration are stopped before anything is sent.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

/**
 * Fall alarm countdown. On finish it silences the alarm, sends the panic message by SMS and email,
 * dials and closes the activity.
 */
class FallDetectionAlarmTimer extends CountDownTimer {
    final FallDetectionAlarmActivity activity;
    final TextView textView;

    FallDetectionAlarmTimer(FallDetectionAlarmActivity activity, long startTime, long interval, TextView textView) {
        super(startTime, interval);
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        if (activity.alarmPlayer.isPlaying()) activity.alarmPlayer.stop();
        // Kept in the activity's static field before cancelling.
        FallDetectionAlarmActivity.notificationManager = (NotificationManager) activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 22 matches the notification posted in FallDetectionAlarmActivity.onCreate.
        FallDetectionAlarmActivity.notificationManager.cancel(22);

        Vibrator vibrator = (Vibrator) activity.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // null when the panic message was never set; it is passed on as is.
        final String smsMessage = pref.getString(activity.getString(R.string.pref_smsmessage_panic), null);

        de.fennenex.helper.AlertSender.sendSmsToAll(activity.getBaseContext(), smsMessage);
        de.fennenex.helper.AlertSender.sendEmailAlerts(activity.getBaseContext(), smsMessage);

        activity.helper = new de.fennenex.helper.CallDialer();
        activity.helper.dialNumber(activity.getBaseContext(), 0);

        activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows one less than the whole seconds left: 10500 ms gives "9 sec.".
        textView.setText(millisUntilFinished/1000 -1+ " sec.");
        // From 1999 ms down, the label is replaced by the sent text.
        if((millisUntilFinished/1000) <= 1) {
            textView.setText(R.string.notification_Battery_sms_sent);
        }
    }
}
