/*
 * Counts down on the dead-man alarm screen. When it expires, it silences the alarm, sends the
 * dead-man SMS and e-mail alerts, places a call through a new CallDialer and closes the screen.
 * Unlike the battery timer, it sends no stop broadcast.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.fennenex.helper.AlertSender;
import de.fennenex.helper.CallDialer;

class DMButtonAlarmTimer extends CountDownTimer {
    final DMButtonAlarmActivity activity;
    final TextView textView;


    DMButtonAlarmTimer(DMButtonAlarmActivity activity, long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        // The sent text is shown before the alerts actually go out.
        this.textView.setText(R.string.notification_panic_sms_sent);
        if (this.activity.mediaPlayer.isPlaying()) this.activity.mediaPlayer.stop();

        DMButtonAlarmActivity.notificationManager =
                (NotificationManager)activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        DMButtonAlarmActivity.notificationManager.cancel(7);

        this.activity.vibrator.cancel();

        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // This is null when pref_smsmessage_deadmen is unset, and that null goes to both
        // AlertSender calls.
        String message = sharedPref.getString(activity.getString(R.string.pref_smsmessage_deadmen),null);

        AlertSender.sendSmsToAll(activity.getBaseContext(), message);
        AlertSender.sendEmailAlerts(activity.getBaseContext(), message);

        // A new CallDialer replaces any helper already stored on the activity.
        this.activity.helper = new CallDialer();
        this.activity.helper.dialNumber(activity.getBaseContext(), 0);

        activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With 3000 ms left this shows "2 sec."; below 2000 ms, millisUntilFinished / 1000 is 1 or
        // 0, so notification_timer_sms_sent is shown instead.
        this.textView.setText((((millisUntilFinished / 1000) - 1) + " sec."));
        if ((millisUntilFinished / 1000) <= 1) {
            this.textView.setText(R.string.notification_timer_sms_sent);
        }
    }
}
