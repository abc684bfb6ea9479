/*
 * Countdown for the radius alarm screen. Each tick shows the seconds left. When it runs out, it
 * silences the alarm and sends the radius SMS text by SMS and email. It then starts a call, copies
 * the repeat setting into the radius and repeat-active flags, broadcasts that the map alarm
 * stopped and closes the screen. It works through alarmPlayer, vibrator, notificationManager and
 * helper on GPSMapAlarmActivity.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

class GpsAlarmCountDownTimer extends CountDownTimer {
    final GPSMapAlarmActivity activity;
    final TextView textView;



    GpsAlarmCountDownTimer(GPSMapAlarmActivity activity, long startTime, long interval, TextView textView) {
        super(startTime, interval);
        this.activity = activity;
        this.textView = textView;

    }

	@Override
    public void onFinish() {
		textView.setText(R.string.notification_radius_sms_sent);
		if (activity.alarmPlayer.isPlaying()) activity.alarmPlayer.stop();

		// Notification id 5 is the same one MapAlarmStopListener cancels.
		activity.notificationManager = (NotificationManager) activity.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		activity.notificationManager.cancel(5);

		activity.vibrator.cancel();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
			// Null when no radius message was set; it is passed to both senders as is.
			final String smsMessage = pref.getString(activity.getString(R.string.pref_smsmessage_radius), null);

			de.fennenex.helper.AlertSender.sendSmsToAll(activity.getBaseContext(), smsMessage);
            de.fennenex.helper.AlertSender.sendEmailAlerts(activity.getBaseContext(), smsMessage);
			
			// The new dialer is stored in the activity's helper field before the call is started.
			activity.helper = new de.fennenex.helper.CallDialer();
			activity.helper.dialNumber(activity.getBaseContext(), 0);
			
			//udpate shared prefs
			Preferences appPrefs = new AppPreferences(activity.getBaseContext());
			// Both flags are set to the repeat toggle's value, which defaults to false.
			final Boolean btnRepeat = appPrefs.getBoolean("togglebtn_repeat", false);

			if (!btnRepeat ){
				appPrefs.put("togglebtn_radius" , false);
				appPrefs.put("RepeatActive", false);
			}
			else{
				appPrefs.put("togglebtn_radius" , true);
				appPrefs.put("RepeatActive", true);
			}
			
			// Sent with alarm_active false to any receiver registered for MAP_ALARM_STOP, just
			// before the screen closes.
			final Intent stopIntent = new Intent();
			stopIntent.setAction("de.FenneNex.MAP_ALARM_STOP");
			stopIntent.putExtra("alarm_active", false);
			activity.getBaseContext().sendBroadcast(stopIntent);

			activity.finish();
	}

	@Override
    public void onTick(long millisUntilFinished) {
		// Integer seconds minus one: with 5400 ms left the text reads "4 sec."; below 2000 ms the
		// sent message replaces it.
		textView.setText(millisUntilFinished/1000 -1+ " sec.");
		if((millisUntilFinished/1000) <= 1) {
			 textView.setText(R.string.notification_radius_sms_sent);
		}

	}
}
