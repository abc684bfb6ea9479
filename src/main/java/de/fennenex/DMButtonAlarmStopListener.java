/*
 * Stop button for the dead-man alarm screen. It closes the activity, stops its sound, cancels
 * notification 7, stops vibration and cancels the countdown timer, so DMButtonAlarmTimer.onFinish
 * no longer sends alerts.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class DMButtonAlarmStopListener implements View.OnClickListener {
    final DMButtonAlarmActivity activity;


    DMButtonAlarmStopListener(DMButtonAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // finish() only schedules the close, so the cleanup below still runs on the live activity.
        this.activity.finish();
        if (this.activity.mediaPlayer.isPlaying()) this.activity.mediaPlayer.stop();

        DMButtonAlarmActivity.notificationManager =
                (NotificationManager)activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        DMButtonAlarmActivity.notificationManager.cancel(7);

        this.activity.vibrator.cancel();

        this.activity.countDownTimer.cancel();
    }
}
