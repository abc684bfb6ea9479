/*
 * Countdown for the voice alarm, showing the seconds left on each tick. At the end it silences the
 * player, notification 21 and vibration, sends the panic SMS text by SMS and email, and starts a
 * call. It then finishes the activity, whose onDestroy releases the rest.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

class VoiceAlarmCountDownTimer extends CountDownTimer {
    final VoiceAlarmActivity activity;
    final TextView textView;


    VoiceAlarmCountDownTimer(VoiceAlarmActivity activity, long millisInFuture, long interval, TextView textView) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.textView = textView;

    }

    @Override
    public void onFinish() {
        if (activity.player.isPlaying()) activity.player.stop();
        activity.notificationManager = (NotificationManager) activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        activity.notificationManager.cancel(21);

        Vibrator vibrator = (Vibrator) activity.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // Null when no panic message was saved; it is passed to both senders as is.
        final String smsMessage = pref.getString(activity.getString(R.string.pref_smsmessage_panic), null);

        de.fennenex.helper.AlertSender.sendSmsToAll(activity.getBaseContext(), smsMessage);
        de.fennenex.helper.AlertSender.sendEmailAlerts(activity.getBaseContext(), smsMessage);

        activity.alarmHelper = new de.fennenex.helper.CallDialer();
        // The dialer is kept in the activity's alarmHelper field.
        activity.alarmHelper.dialNumber(activity.getBaseContext(), 0);

        activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With 5400 ms left the text reads "4 sec."; below 2000 ms the sent message is shown
        // instead.
        textView.setText(millisUntilFinished/1000 -1+ " sec.");
        if((millisUntilFinished/1000) <= 1) {
            textView.setText(R.string.notification_Battery_sms_sent);
        }

    }
}
