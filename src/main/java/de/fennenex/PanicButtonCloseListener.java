/*
 * Click listener that ends a panic button alarm. It releases the WakeLockManager wake lock, stops
 * the alarm sound if it is playing, cancels notification 13 and the vibration, then finishes
 * PanicButtonAlarmActivity.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class PanicButtonCloseListener implements View.OnClickListener {
    final PanicButtonAlarmActivity activity;

    PanicButtonCloseListener(PanicButtonAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WakeLockManager.releaseWakeLock();
        // Alarmton abstellen
        if (activity.alarmPlayer.isPlaying()) activity.alarmPlayer.stop();
        // Notification abstellen
        PanicButtonAlarmActivity.notificationManager = (NotificationManager) activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notification posted with id 13.
        PanicButtonAlarmActivity.notificationManager.cancel(13);
        // Vibration abstellen
        activity.vibrator.cancel();
        activity.finish();
    }
}
