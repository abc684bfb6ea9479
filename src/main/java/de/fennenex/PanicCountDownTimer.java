/*
 * Drives the silent panic countdown. onTick writes the whole seconds left into countdownView.
 * onFinish reads the panic message, sends it by SMS and e-mail, dials through CallDialer and
 * closes the activity.
 */
package de.fennenex;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.fennenex.helper.AlertSender;
import de.fennenex.helper.CallDialer;

/**
 * Countdown of SilentPanicAlarmActivity. It shows the seconds left; when it runs out, the panic
 * alerts go out and the screen closes.
 */
class PanicCountDownTimer extends CountDownTimer {
    final SilentPanicAlarmActivity activity;
    final TextView countdownView;

    PanicCountDownTimer(SilentPanicAlarmActivity activity, long millisInFuture, long countDownInterval, TextView countdownView) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.countdownView = countdownView;
    }

    @Override
    public void onFinish() {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // With no message stored, the value is null and that null goes to both senders.
        String panicMessageToAll = sPref.getString(activity.getString(R.string.pref_smsmessage_panic), null);
        AlertSender.sendSmsToAll(activity.getBaseContext(), panicMessageToAll);
        AlertSender.sendEmailAlerts(activity.getBaseContext(), panicMessageToAll);

        activity.helper = new CallDialer();
        activity.helper.dialNumber(activity.getBaseContext(), 0);
        activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up: 4200 ms left gives (4200 + 999) / 1000 = 5, while exactly 4000 ms gives 4.
        countdownView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }
}
