/*
 * Background service that keeps the battery alarm running outside the activity. It registers a
 * battery-changed receiver and an alarm-stop receiver in onCreate and drops both in onDestroy. A
 * later onStartCommand that carries a "level" extra is forwarded as the custom BATTERY_LOW
 * broadcast, which BatteryActivity listens for; the first start only marks the service as started.
 * When the persistent-notification setting is on, the service runs in the foreground, and
 * START_STICKY asks the system to restart it after it is killed. alarm() marks the alarm and opens
 * BatteryAlarmActivity.
 */
package de.fennenex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import net.grandcentrix.tray.AppPreferences;

public class BatteryService extends Service {

	/**
	 * started turns true on the first onStartCommand and is not reset in this class; alarmActive
	 * is set by alarm().
	 */
	boolean started = false, alarmActive;
	int alarmLevel, lastLevel;

	private BroadcastReceiver batteryReceiver, alarmStopReceiver;

	/*Alarm auslösen: Wakelock setzen und Alarm Aktivität starten
	 */
	void alarm() {
		alarmActive = true;
		Log.d("Battery Service", "ALARM() Prozedur");
		WakeLockManager.acquireWakeLock(getBaseContext());
		Intent intent = new Intent(getBaseContext(), BatteryAlarmActivity.class);
		// NEW_TASK is required because a service has no activity task; SINGLE_TOP reuses an alarm
		// screen already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getBaseContext().startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so no binder is offered.
		return null; // Wird nicht benötigt
	}

	@Override
	public void onCreate() {

		super.onCreate();
		Log.d("Battery Service", "onCreate");
		//Intentfilter registrieren & Broadcastreceiver
		//BatterPowerReceiver
		if (batteryReceiver == null) {
			Log.d("Battery Service", "registerReceiverBattery");
			IntentFilter intentFilter = new IntentFilter();
			// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level as soon as
			// it is registered.
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			batteryReceiver = new BatteryServiceLevelReceiver(this);
			registerReceiver(batteryReceiver, intentFilter);

		}

		//Alarm Button Stop
		if (alarmStopReceiver == null) {
			Log.d("Battery Service", "registerAkkuActivity_Receiver_Alarm");
			IntentFilter intentFilter_Alarm_Stop = new IntentFilter();
			intentFilter_Alarm_Stop.addAction("de.FenneNex.BATTERY_ALARM_STOP");
			alarmStopReceiver = new BatteryAlarmStopReceiver(this);
			registerReceiver(alarmStopReceiver, intentFilter_Alarm_Stop);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Battery Service", "onStart");
		// A sticky restart passes no intent, so no level
		int intent_lvl = intent == null ? -1 : intent.getIntExtra("level", -1);
		Log.d("Battery Service", " onStart - alarm_aktive:" + alarmActive);
		// Called on every start, so on API 26 and later the "default" channel exists before
		// startForeground below posts to it.
		createAlarmChannel(this.getBaseContext());
		// The first start never broadcasts, even with a level extra; only later starts forward it.
		if (started) {
			if (intent_lvl != -1) {
				//Send Broadcast
				Intent akkuIntent = new Intent();
				akkuIntent.setAction("de.FenneNex.BATTERY_LOW");
				akkuIntent.putExtra("level", intent_lvl);
				// Carries the level under "level" for BatteryActivity's receiver.
				getBaseContext().sendBroadcast(akkuIntent);
				Log.d("Battery Service", " Send Broadcast de.FenneNex.BATTERY_LOW Level:" + intent_lvl);
			}
		} else {
			started = true;
		}
		AppPreferences settings = new AppPreferences(getBaseContext());
		// Defaults to true, so the service goes to the foreground unless the user turned the
		// notification off.
		boolean notification_show = settings.getBoolean("show_persistent_notification", true);
		if (notification_show) {
			Intent notificationIntent = new Intent(getBaseContext(), BatteryActivity.class);

			// Tapping the ongoing notification opens BatteryActivity; its id 9998 keeps it apart
			// from the alarm notification id 9.
			PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);

			//ForegroundService(no close after Intent)
			startForeground(9998,
					new android.app.Notification.Builder(this,"default")
							.setContentTitle(getResources().getString(R.string.app_name))
							.setTicker(getResources().getString(R.string.app_name))
							.setContentText(getText(R.string.akku_active))
							.setSmallIcon(R.drawable.icon_b)
							.setContentIntent(pendingIntent)
							.setOngoing(true).build());
		}
		return START_STICKY;
	}

	/*
	 * Notification channel
	 */
	public void createAlarmChannel(Context c) {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", importance);
			notificationChannel.setDescription("Channel description");
			notificationManager.createNotificationChannel(notificationChannel);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the two registrations in onCreate.
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(alarmStopReceiver);
	}

}
