/*
 * Runs the alarm screen that starts PanicButtonTask. onCreate acquires the wake lock and loads the
 * stored last location. When a location permission is held it requests updates through
 * PanicLocationListener. It also posts an ongoing notification with id 13, loops the ring-stream
 * sound and repeats a vibration, and only then creates and executes PanicButtonTask with this
 * activity. Window focus is tracked so that onPause re-enables the keyguard only after the window
 * has once had focus. onMapReady marks lastLocation, and onDestroy releases every output.
 */
package de.fennenex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

/**
 * Implements OnMapReadyCallback so that getMapAsync can hand the map back to onMapReady on this
 * activity.
 */
public class PanicButtonAlarmActivity extends AppCompatActivity implements OnMapReadyCallback {

	private PanicLocationListener locationListener;
	private LocationManager locationManager;



	Vibrator vibrator;
	MediaPlayer alarmPlayer;
	static NotificationManager notificationManager;
	/**
	 * Becomes true only at the end of onMapReady; until then map is null.
	 */
	Boolean mapReady = false;
	GoogleMap map;
	/**
	 * Set from AlarmStore before the map is requested, so it is assigned when onMapReady reads it.
	 */
	private Location lastLocation;
	/**
	 * Set to true on the first gain of focus and never reset, so once focus has been gained, every
	 * later pause re-enables the keyguard.
	 */
	private boolean windowFocused = false;



	/**
	 * Before the window has ever had focus, a pause leaves the keyguard as it is.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("GPSBG", "TimerAlarmActivity: onPause()");
		if (windowFocused)
			WakeLockManager.reenableKeyguard();
	}

	/**
	 * Called when the window gains or loses focus
	 *
	 * @param hasFocus whether the window now has focus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only a gain of focus changes state; a loss of focus is just logged.
		if (hasFocus) {
			windowFocused = true;
			Log.v("GPSBG", "TimerAlarmActivity: onWindowFocusChanged(true)");
		} else {
			Log.v("GPSBG", "TimerAlarmActivity: onWindowFocusChanged(false)");
		}
	}


	/**
	 * Stores the point as two floats under fixed keys through the Tray AppPreferences, overwriting
	 * any earlier point.
	 */
	final void savePoint(float lat, float lng) {
		Preferences p = new AppPreferences(getBaseContext());

		p.put("POINT_LATITUDE_KEY", lat);
		p.put("POINT_LONGITUDE_KEY", lng);
	}


	/**
	 * Registers the "default" channel that the notification builder posts to; it is needed only on
	 * API 26 and later.
	 */
	public void createNotificationChannel(Context context) {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel("default", "Channel name", importance);
			channel.setDescription("Channel description");
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Adds three window flags when the wake-screen preference is on, and it counts as on when
	 * unset. onCreate adds no window flags, so these are all this screen sets.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean wakeScreenOnAlert = pref.getBoolean(getBaseContext().getString(R.string.pref_wakescreen), true);
		if (wakeScreenOnAlert) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

	/**
	 * Empty override: the back key does not finish the screen or stop the alarm.
	 */
	@Override
	public void onBackPressed() {

	}


	/**
	 * Sets up the wake lock, layout, channel, location updates, map request, cancel button,
	 * notification, sound and vibration in that order. PanicButtonTask starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Acquire the wake lock from the WakeLockManager
		WakeLockManager.acquireWakeLock(getBaseContext());
		// The layout is set before findFragmentById and findViewById look inside it.
		setContentView(R.layout.panicbutton_alert);
		createNotificationChannel(getBaseContext());

		// Last known location
		lastLocation = AlarmStore.lastLocation(getBaseContext());

		// The listener is given this activity, so it can reach its members.
		locationListener = new PanicLocationListener(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria locationcriteria = new Criteria();
		// Coarse accuracy is a loose requirement, so providers less precise than GPS can also
		// match it.
		locationcriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Without either location permission the alarm runs on the stored location.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			locationManager.requestLocationUpdates(locationManager.getBestProvider(locationcriteria, false), 3000, 5, locationListener);
			locationManager.requestLocationUpdates(locationManager.getBestProvider(locationcriteria, false), 3000, 5, locationListener);
		}


		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Returns at once; onMapReady runs later on the main thread.
		mapFragment.getMapAsync(this);

		((Button) findViewById(R.id.cancelbutton)).setOnClickListener(new PanicButtonCloseListener(this));


		// Falls back to the system default ringtone URI when no alarm sound is stored.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String defaultRingtone = android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString();
		String ringSound = sharedPref.getString(getBaseContext().getString(R.string.pref_alarmsound),
				defaultRingtone);

		Uri uri = Uri.parse(ringSound);  // parse the Uri
		// Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT replaces the extras
		// of a matching PendingIntent.
		Intent intent = new Intent(getBaseContext(), PanicButtonAlarmActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Durations in ms that alternate off and on: three 100 ms pulses, three 500 ms pulses,
		// three 100 ms pulses, then a 1000 ms pause, for 4800 ms per cycle.
		long pattern[] = {100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200, 100, 200, 100, 200, 100, 1000};

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext(), "default");
		// Ongoing and not auto-cancelled, so the notification stays until onDestroy cancels id 13.
		// On API 26 and later the channel, not these calls, decides how it alerts.
		mBuilder.setAutoCancel(false)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.icon_p)
				.setTicker(getBaseContext().getText(R.string.timer_panic_complete))
				.setContentTitle(getBaseContext().getString(R.string.timer_panic_complete))
				.setContentText(getBaseContext().getString(R.string.timer_panic_complete))
				.setSound(uri, AudioManager.STREAM_ALARM)
				.setLights(Color.RED, 500, 500)
				.setVibrate(pattern)
				.setContentIntent(pIntent)
				.setOngoing(true)
				.setContentInfo("");

		NotificationManager manager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// onDestroy cancels this id; posting again under it replaces the notification.
		manager.notify(13, mBuilder.build());


		try {
			// Assigned before anything can throw, so alarmPlayer is non-null even if setDataSource
			// or prepare fails.
			alarmPlayer = new MediaPlayer();
			alarmPlayer.setDataSource(PanicButtonAlarmActivity.this, uri);
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// With ring volume zero the player stays unprepared and unstarted, and onDestroy's
			// isPlaying check skips stop.
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				alarmPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				alarmPlayer.setLooping(true);
				alarmPlayer.prepare();
				alarmPlayer.start();
			}
		} catch (Exception e) {
			// The alarm goes on without sound if the player fails
		}



		// Kept in a field so onDestroy cancels the same vibrator.
		vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
		// pattern – an array of longs of times for which to turn the vibrator on or off.
		// Each event should have a duration of at least 1 millisecond.
		// off,on,off,on,...
		// Repeats from index 0 until cancelled
		vibrator.vibrate(pattern, 0);
		// Created only after the sound and vibration are running, and given this activity.
		PanicButtonTask b = new PanicButtonTask(PanicButtonAlarmActivity.this);
		b.execute();


	}


	/**
	 * Called before onResume() when activity is re-starting.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Called after creating activity or re-starting activity stopped before.
	 */
	@Override
	protected void onResume() {
		// Also runs right after onCreate, so on first start acquireWakeLock is called twice.
		super.onResume();
		// Re-acquire the wake lock
		WakeLockManager.acquireWakeLock(getBaseContext());
	}

	/**
	 * Saves variables as part of activity state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}


	/**
	 * Releases the wake lock and keyguard, then the sound, notification 13, vibration and location
	 * updates.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WakeLockManager.releaseWakeLock();
		// Restores the previous keyguard state if it was disabled while this activity shown.
		WakeLockManager.reenableKeyguard();

		// stop is only valid on a prepared player, so it is skipped when the player never started;
		// release works in any state.
		if (alarmPlayer.isPlaying()) alarmPlayer.stop();
		alarmPlayer.release();
		notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(13);
		vibrator.cancel();

		stopService(new Intent(getBaseContext(), android.location.LocationListener.class));
		stopService(new Intent(getBaseContext(), LocationManager.class));
		stopService(new Intent(getBaseContext(), android.location.LocationProvider.class));
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}

	}

	/**
	 * Turns on the my-location layer only when a location permission is held, then draws a single
	 * marker at lastLocation, zooms to level 17 and sets mapReady.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		UiSettings mapsettings = map.getUiSettings();
		mapsettings.setZoomControlsEnabled(true);

		// Needs a location permission.
		map.setMyLocationEnabled(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED);
		// Removes earlier markers, so only the one added below is shown.
		map.clear();
		// Rounds the title to four decimals: 52.51234567 becomes 52.5123; the marker itself keeps
		// full precision.
		DecimalFormat precision = new DecimalFormat("#0.0000");
		String latitude = precision.format(lastLocation.getLatitude());
		String longitude = precision.format(lastLocation.getLongitude());
		map.addMarker(new MarkerOptions().position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
				.title("Lat.: " + latitude + " | Long: " + longitude)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));

		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17));
		// Set the flag for map ready in true
		mapReady = true;
	}
}
