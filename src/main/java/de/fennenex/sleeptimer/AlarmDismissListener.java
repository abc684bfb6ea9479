/*
 * Click handler that dismisses the alarm in TimerAlarmActivity. It stops playback, cancels
 * notification 6812 and the vibrator, and cancels the activity's countdown, so
 * AlarmCountdown.onFinish no longer sends its alerts. Only then does it finish the activity.
 */
package de.fennenex.sleeptimer;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class AlarmDismissListener
    implements android.view.View.OnClickListener
{

    AlarmDismissListener(TimerAlarmActivity timeralarmactivity)
    {
        activity = timeralarmactivity;
    }

    public void onClick(View view)
    {
        if (activity.mediaPlayer.isPlaying()) activity.mediaPlayer.stop();
        TimerAlarmActivity.notificationManager = (NotificationManager)activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // cancel notification
        TimerAlarmActivity.notificationManager.cancel(6812);
        //Timer cancelled, stop vibrator
        activity.vibrator.cancel();
        //cancel countdown if still running
        activity.countDownTimer.cancel();

        activity.finish();

    }

    final TimerAlarmActivity activity;
}
