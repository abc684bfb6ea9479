/*
 * Countdown that drives PanicAlarmActivityTimer. Each tick writes the remaining seconds into
 * countdownView. When time runs out, it stops the alarm player, notification 26 and the vibration.
 * It then sends the stored panic text to all contacts by SMS and email through AlertSender, dials
 * through a new CallDialer and finishes the activity.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.fennenex.helper.AlertSender;
import de.fennenex.helper.CallDialer;

class PanicAlarmCountdownTimer extends CountDownTimer {
    final PanicAlarmActivityTimer activity;
    final TextView countdownView;

    /**
     * millisInFuture goes to CountDownTimer as the total time in milliseconds, the same unit as
     * interval.
     */
    PanicAlarmCountdownTimer(PanicAlarmActivityTimer activity, long millisInFuture, long interval, TextView countdownView) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.countdownView = countdownView;
    }

    @Override
    public void onFinish() {
        if (activity.alarmPlayer.isPlaying()) activity.alarmPlayer.stop();
        PanicAlarmActivityTimer.notificationManager = (NotificationManager) activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PanicAlarmActivityTimer.notificationManager.cancel(26);
        Vibrator vibrator = (Vibrator) activity.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();

        // Nachricht an mehrere zugleich senden
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        // The key comes from a string resource; if no message is stored, null is passed on to both
        // senders.
        String panicMessageToAll = sPref.getString(activity.getString(R.string.pref_smsmessage_panic), null);
        AlertSender.sendSmsToAll(activity.getBaseContext(), panicMessageToAll);
        AlertSender.sendEmailAlerts(activity.getBaseContext(), panicMessageToAll);

        activity.helper = new CallDialer();
        activity.helper.dialNumber(activity.getBaseContext(), 0);
        activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows one second less than the integer quotient, e.g. 5400 ms left gives 5 - 1, so "4
        // sec.".
        countdownView.setText((millisUntilFinished / 1000 - 1) + " sec.");
        // From 1999 ms down, the quotient is 1 or 0, so the notification_Battery_sms_sent text
        // replaces the seconds.
        if (millisUntilFinished / 1000 <= 1) {
            countdownView.setText(R.string.notification_Battery_sms_sent);
        }
    }
}
