package de.fennenex.reminder;

import android.app.NotificationManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.fennenex.R;
import de.fennenex.helper.AlertSender;
import de.fennenex.helper.CallDialer;

/**
 * The reminder alarm's countdown. At its end it stops the alarm outputs, sends the timer message
 * by SMS and e-mail, dials, then closes the screen.
 */
class AlarmCountDownTimer extends CountDownTimer {

    AlarmCountDownTimer(ReminderAlarmActivity reminderAlarmActivity, long l, long l1, TextView textview) {
        super(l, l1);
        activity = reminderAlarmActivity;
        view = textview;
    }

    public void onFinish() {
        view.setText(R.string.notification_timer_sms_sent);
        if (activity.mediaPlayer.isPlaying()) activity.mediaPlayer.stop();
        ReminderAlarmActivity.notificationManager = (NotificationManager) activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the alarm's notification, also cancelled in OkButtonListener.
        ReminderAlarmActivity.notificationManager.cancel(1);
        activity.vibrator.cancel();

        // Null if the timer message preference was never set.
        String smstxt = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext())
                .getString(activity.getString(R.string.pref_smsmessage_timer), null);

        AlertSender.sendSmsToAll(activity.getBaseContext(), smstxt);
        AlertSender.sendEmailAlerts(activity.getBaseContext(), smstxt);

        activity.helper = new CallDialer();
        activity.helper.dialNumber(activity.getBaseContext(), 0);

        activity.finish();
    }

    public void onTick(long l) {
        // One second less than whole seconds left; below 2000 ms the sent text replaces it.
        view.setText((l / 1000L - 1L) + " sec.");
        if (l / 1000L <= 1L)
            view.setText(R.string.notification_timer_sms_sent);
    }

    final ReminderAlarmActivity activity;
    final TextView view;
}
