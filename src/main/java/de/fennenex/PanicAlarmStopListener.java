/*
 * Stop button for the panic alarm screen. It stops the alarm sound if it is playing, cancels
 * notification 3, stops the activity's vibrator and closes the screen without sending any alert.
 * As a side effect it writes the activity's static notificationManager field.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class PanicAlarmStopListener implements View.OnClickListener {
    final PanicAlarmActivity activity;


    PanicAlarmStopListener(PanicAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if (this.activity.alarmPlayer.isPlaying()) this.activity.alarmPlayer.stop();

        PanicAlarmActivity.notificationManager = (NotificationManager) this.activity
                .getBaseContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        PanicAlarmActivity.notificationManager.cancel(3);

        this.activity.vibrator.cancel();
        this.activity.finish();
    }
}
