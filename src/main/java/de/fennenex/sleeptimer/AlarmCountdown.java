/*
 * Runs the alarm's final countdown and shows it in a TextView of TimerAlarmActivity, reading and
 * writing that activity's fields directly. When time runs out it silences the alarm, sends the
 * configured timer message by SMS and email, dials a call and closes the activity.
 */
package de.fennenex.sleeptimer;

import android.app.NotificationManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.fennenex.R;
import de.fennenex.helper.AlertSender;
import de.fennenex.helper.CallDialer;

class AlarmCountdown extends CountDownTimer
{

    AlarmCountdown(TimerAlarmActivity timeralarmactivity, long l, long l1, TextView textview)
    {
        super(l, l1);
        activity = timeralarmactivity;
        view = textview;

    }

    public void onFinish()
    {
        view.setText(R.string.notification_timer_sms_sent);
        if (activity.mediaPlayer.isPlaying()) activity.mediaPlayer.stop();
        // The manager is stored in the activity's static field before cancelling notification
        // 6812, the same id AlarmDismissListener cancels.
        TimerAlarmActivity.notificationManager = (NotificationManager)activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        TimerAlarmActivity.notificationManager.cancel(6812);
        activity.vibrator.cancel();

        String smstxt = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext())
                .getString(activity.getString(R.string.pref_smsmessage_timer), null);

        AlertSender.sendSmsToAll(activity.getBaseContext(),smstxt);
        AlertSender.sendEmailAlerts(activity.getBaseContext(), smstxt);

        activity.helper = new CallDialer();
        activity.helper.dialNumber(activity.getBaseContext(), 0);

        activity.finish();

    }

    public void onTick(long l)
    {
        // Shows one second less than the whole seconds left: l = 5400 gives 5 - 1 = "4 sec.";
        // below 2000 ms the sent message replaces it.
        view.setText((l / 1000L - 1L) + " sec.");
        if (l / 1000L <= 1L)
            view.setText(R.string.notification_timer_sms_sent);
    }

    final TimerAlarmActivity activity;
    final TextView view;
}
