/*
 * Sends the panic alert from the panic alarm screen. Pressing changes the button text to a waiting
 * message. Releasing silences the alarm, saves the last known position, sends the panic SMS and
 * e-mail alerts, dials a call and closes the screen. Other touch actions only affect the return
 * value.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import de.fennenex.helper.AlertSender;
import de.fennenex.helper.CallDialer;

class PanicAlarmTouchListener implements View.OnTouchListener {
    final PanicAlarmActivity activity;
    final Button button;


    PanicAlarmTouchListener(PanicAlarmActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.button.setText(R.string.button_send_waiting);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The sound, notification 3 and vibration are stopped before any alert is sent.
            if (this.activity.alarmPlayer.isPlaying()) this.activity.alarmPlayer.stop();

            PanicAlarmActivity.notificationManager = (NotificationManager) this.activity
                    .getBaseContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            PanicAlarmActivity.notificationManager.cancel(3);

            this.activity.vibrator.cancel();

            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext());
            // This is null when pref_smsmessage_panic is unset, and it is passed on unchanged.
            String message = sharedPref.getString(this.activity.getString(R.string.pref_smsmessage_panic), null);

            // lastLocation must already hold a fix from PanicAlarmLocationListener, since it is
            // read here before the alerts are sent.
            this.activity.savePoint(
                    (float) this.activity.lastLocation.getLatitude(),
                    (float) this.activity.lastLocation.getLongitude());

            AlertSender.sendSmsToAll(this.activity.getBaseContext(), message);
            AlertSender.sendEmailAlerts(this.activity.getBaseContext(), message);

            // A new CallDialer replaces any helper stored on the activity and is called with
            // argument 0.
            this.activity.helper = new CallDialer();
            this.activity.helper.dialNumber(activity.getBaseContext(), 0);

            this.activity.finish();
        }
        // The return value follows the activity's windowFocused flag, so events are consumed only
        // while the window has focus.
        return this.activity.windowFocused;
    }
}
