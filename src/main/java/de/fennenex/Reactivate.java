package de.fennenex;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

/**
 * Background service started with the main screen. It keeps the stored position current, warns of
 * a weak signal and of GPS turned off, shows the owner's info on the lock screen, answers a
 * contact's missed call with the position by SMS, and is started again by a repeating alarm.
 */
public class Reactivate extends Service {

	static NotificationManager notificationManager;

	// Cleared while the weak-signal warning is shown, so it is given once per weak spell.
	boolean signalWarningArmed = true;

	// When the location provider was turned off, 0 while it is on.
	long providerDisabledAt;

	private LocationManager locationManager;
	private ReactivateLocationListener locationListener;
	private TelephonyManager telephonyManager;
	private SignalStrengthListener signalStrengthListener;
	private CallStateSmsListener callStateSmsListener;
	private UserInfoNotificationReceiver userInfoReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The listeners post to channel "default".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("default", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		// Lock-screen info on the screen broadcasts
		userInfoReceiver = new UserInfoNotificationReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(userInfoReceiver, filter);

		// Signal strength and the SMS reply to a contact's missed call
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		signalStrengthListener = new SignalStrengthListener(this, userInfoReceiver);
		callStateSmsListener = new CallStateSmsListener(this);
		telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		telephonyManager.listen(callStateSmsListener, PhoneStateListener.LISTEN_CALL_STATE);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new ReactivateLocationListener(this);

		// The repeating alarm that starts the service again; the exit menu cancels it.
		PendingIntent sender = PendingIntent.getService(getBaseContext(), 0, new Intent(getBaseContext(), Reactivate.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, sender);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Position for the alerts' map link; asked at each start, so it begins once the permission
		// is granted (the same listener is not added twice).
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			for (String provider : locationManager.getProviders(false)) {
				locationManager.requestLocationUpdates(provider, 60000, 0, locationListener);
			}
		}
		refresh();
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(locationListener);
		telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
		telephonyManager.listen(callStateSmsListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(userInfoReceiver);
		notificationManager.cancel(5488);
		super.onDestroy();
	}

	long currentTimestamp() {
		return System.currentTimeMillis();
	}

	void savePoint(float latitude, float longitude) {
		Preferences prefs = new AppPreferences(getBaseContext());
		prefs.put("POINT_LATITUDE_KEY", latitude);
		prefs.put("POINT_LONGITUDE_KEY", longitude);
	}

	/**
	 * After a fix and at each start: while GPS is off since providerDisabledAt, warn (if
	 * pref_warning_GPS); once it is on again, clear the warning.
	 */
	void refresh() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providerDisabledAt = 0;
			notificationManager.cancel(17);
		} else if (providerDisabledAt != 0
				&& new AppPreferences(getBaseContext()).getBoolean(getString(R.string.pref_warning_GPS), true)) {
			Intent launchIntent = new Intent(getBaseContext(), FenneNexActivity.class);
			PendingIntent pending = PendingIntent.getActivity(getBaseContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "default")
					.setSmallIcon(R.drawable.icon)
					.setWhen(providerDisabledAt)
					.setContentTitle(getText(R.string.notification_GPSFAILURE))
					.setContentIntent(pending)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					.setAutoCancel(true);
			notificationManager.notify(17, builder.build());
		}
	}
}
