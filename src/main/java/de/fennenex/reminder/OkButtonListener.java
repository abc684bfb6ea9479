package de.fennenex.reminder;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

/**
 * Dismisses the alarm. Cancelling the countdown keeps AlarmCountDownTimer.onFinish, and so the
 * SMS, e-mail and call, from running.
 */
class OkButtonListener implements View.OnClickListener {

    OkButtonListener(ReminderAlarmActivity reminderAlarmActivity) {
        activity = reminderAlarmActivity;
    }

    public void onClick(View view) {
        if (activity.mediaPlayer.isPlaying()) activity.mediaPlayer.stop();
        ReminderAlarmActivity.notificationManager = (NotificationManager) activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the alarm's notification.
        ReminderAlarmActivity.notificationManager.cancel(1);
        activity.vibrator.cancel();
        activity.countDownTimer.cancel();

        activity.finish();
    }

    final ReminderAlarmActivity activity;
}
