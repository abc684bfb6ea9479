/*
 * Runs the radius alarm in the background. onCreate loads the circle's centre from the tray
 * preferences, registers MapAlarmStopReceiver for the stop broadcast and asks the best enabled
 * fine-accuracy provider for fixes, which go to ServiceLocationListener. Each start command makes
 * sure the notification channel exists and then, if the setting allows, puts the service in the
 * foreground. triggerAlarm wakes the device and brings up GPSMapAlarmActivity, and onDestroy
 * undoes the listener, the receiver and the foreground state.
 */
package de.fennenex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import net.grandcentrix.tray.AppPreferences;

/**
 * Watches the position while the radius alarm is armed and raises GPSMapAlarmActivity when it
 * leaves the circle (see ServiceLocationListener).
 */
public class GPSMapService extends Service {

	static long radius;

	boolean alarmRunning = false;
	/**
	 * Read once in onCreate, so a centre saved later is only picked up when the service is created
	 * again.
	 */
	Location radiusLocation;

	private LocationManager locationManager;
	private ServiceLocationListener locationListener;
	private BroadcastReceiver alarmStopReceiver;

	/*Alarm auslösen: Wakelock setzen und Alarm Aktivität starten
	 */
	void triggerAlarm() {
		Log.d("GPSMap Service", "ALARM() Prozedur");
		WakeLockManager.acquireWakeLock(getBaseContext());
		Intent intent = new Intent(getBaseContext(), GPSMapAlarmActivity.class);
		// NEW_TASK is required when an activity is started from a service context; SINGLE_TOP lets
		// a repeated trigger reuse an alarm screen already on top instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getBaseContext().startActivity(intent);
	}

	/*Mittelpunkt des Radius aus den Einstellungen laden
	 */
	Location loadRadiusLocation() {
		Location location = new Location("RADIUS_LOCATION");
		AppPreferences prefs = new AppPreferences(getBaseContext());
		// Both coordinates are stored as floats, so the centre carries only float precision, about
		// seven significant digits.
		location.setLatitude(prefs.getFloat("RADIUS_LATITUDE_KEY", 0.0F));
		location.setLongitude(prefs.getFloat("RADIUS_LONGITUDE_KEY", 0.0F));
		return location;
	}

	/*Notification aktualisieren (ForegroundService), wenn sie angezeigt werden soll
	 */
	void refreshNotification() {
		AppPreferences settings = new AppPreferences(getBaseContext());
		// With the setting off (it defaults to on), startForeground is never called and the
		// service stays a plain started service.
		boolean notification_show = settings.getBoolean("show_persistent_notification", true);
		if (notification_show) {
			Intent notificationIntent = new Intent(getBaseContext(), GPSMapActivity.class);

			PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);

			// Id 9996 identifies the foreground notification. It goes to channel "default", which
			// createAlarmChannel must have set up first on Android O and later. The text shows
			// point_radius_key, falling back to 100.
			startForeground(9996,
					new android.app.Notification.Builder(this, "default")
							.setContentTitle(getResources().getString(R.string.app_name))
							.setTicker(getResources().getString(R.string.app_name))
							.setContentText(getString(R.string.radius_active, settings.getLong("point_radius_key", 100L)))
							.setSmallIcon(R.drawable.icon_r)
							.setContentIntent(pendingIntent)
							.setOngoing(true).build());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null; // Wird nicht benötigt
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("GPSMap Service", "onCreate");
		radiusLocation = loadRadiusLocation();

		//Alarm beendet
		IntentFilter intentFilter_Alarm_Stop = new IntentFilter();
		intentFilter_Alarm_Stop.addAction("de.FenneNex.MAP_ALARM_STOP");
		alarmStopReceiver = new MapAlarmStopReceiver(this);
		registerReceiver(alarmStopReceiver, intentFilter_Alarm_Stop);

		//Standortupdates
		locationListener = new ServiceLocationListener(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria gpsCriteria = new Criteria();
		gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Either location permission is enough. With neither, or when no enabled provider matches,
		// no updates are requested and the listener never gets a fix.
		if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			String provider = locationManager.getBestProvider(gpsCriteria, true);
			// Updates use a 2000 ms minimum interval and no minimum distance.
			if (provider != null) locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("GPSMap Service", "onStart - alarmRunning:" + alarmRunning);
		// The channel has to exist before refreshNotification posts to it. Creating an existing
		// channel again is allowed, so repeating this on every start is harmless.
		createAlarmChannel(this.getBaseContext());
		refreshNotification();
		// START_STICKY asks the system to recreate the service after it is killed, which reruns
		// onCreate and reloads the centre.
		return START_STICKY;
	}

	/*
	 * Notification channel
	 */
	public void createAlarmChannel(Context c) {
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
		// The same listener instance that onCreate registered must be passed for its updates to
		// stop.
		locationManager.removeUpdates(locationListener);
		unregisterReceiver(alarmStopReceiver);
		// true also removes the ongoing notification.
		stopForeground(true);
	}
}
