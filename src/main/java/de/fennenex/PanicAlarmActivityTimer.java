/*
 * Runs a countdown alarm screen. It starts the same outputs as the immediate alarm: the stored
 * location, location updates when permitted, an ongoing notification with id 26, a looping
 * ring-stream sound and a repeating vibration. It then starts PanicAlarmCountdownTimer for a
 * timeout read from the preferences, ticking once a second, and hands it the text view from the
 * layout. The ok button gets PanicAlarmCloseListener. onDestroy cancels the timer first and calls
 * super last, after releasing the other outputs.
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
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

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

import de.fennenex.helper.CallDialer;

/**
 * Implements OnMapReadyCallback so that getMapAsync can hand the map back to onMapReady on this
 * activity.
 */
public class PanicAlarmActivityTimer extends AppCompatActivity implements OnMapReadyCallback {

	private PanicAlarmTimerLocationListener locationListener;
	private LocationManager locationManager;
	/**
	 * Set from AlarmStore in onCreate before the map is requested, so onMapReady finds it
	 * assigned.
	 */
	private Location lastLocation;

	/**
	 * Countdown-timer before alert is emitted.
	 */
	private CountDownTimer countDownTimer;


	CallDialer helper;
	/**
	 * Static and shared by every instance of this class; it is only assigned in onDestroy, just
	 * before cancelling id 26.
	 */
	static NotificationManager notificationManager;
	MediaPlayer alarmPlayer;
	/**
	 * Holds the timeout in seconds as text, because the preference is stored as a string. After
	 * onCreate it is never null, empty or "0" to "4".
	 */
	public String timeoutSeconds;

	/**
	 * Becomes true only at the end of onMapReady; until then map is null.
	 */
	Boolean mapReady = false;
	GoogleMap map;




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
	 * Registers the "default" channel that the builder in onCreate posts to; it is needed only on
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
	 * Only three flags are added here, without keep-screen-on or fullscreen. onCreate adds no
	 * window flags, so these three are all this screen sets.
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
	 * Empty override: the back key neither finishes the screen nor stops the countdown.
	 */
	@Override
	public void onBackPressed() {

	}


	/**
	 * Starts the location updates, wake lock, layout, map request, notification, sound and
	 * vibration. The countdown starts next, and the ok button's listener is attached last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the orientation fixed, rotation does not recreate the activity, so the countdown
		// and alarm outputs start once.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.v("GPSBG", "VoiceAlarmActivity: onCreate()");

		// Last known location
		lastLocation = AlarmStore.lastLocation(getBaseContext());

		// The listener is given this activity, so it can reach its members.
		locationListener = new PanicAlarmTimerLocationListener(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria locationcriteria = new Criteria();
		locationcriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Without either location permission, or with no provider enabled, the alarm runs on the
		// stored location.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			String provider = locationManager.getBestProvider(locationcriteria, true);
			// Updates come at most every 1000 ms and only after a move of at least 5 metres; with
			// enabledOnly true, a null provider means none is switched on, and nothing is
			// requested.
			if (provider != null) locationManager.requestLocationUpdates(provider, 1000, 5, locationListener);
		}


		// Acquire the wake lock from the WakeLockManager
		WakeLockManager.acquireWakeLock(getBaseContext());

		// Must come before findViewById and findFragmentById, which look inside this layout.
		setContentView(R.layout.panic_alert_timer);
		// Must run before notify posts to the "default" channel on API 26 and later.
		createNotificationChannel(getBaseContext());


		// This view is handed to the countdown timer created below.
		TextView countdownView = (TextView) findViewById(R.id.TextView02);
		countdownView.setText("TEST");

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Returns at once; onMapReady runs later on the main thread.
		mapFragment.getMapAsync(this);


		// Timeout preference in seconds
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Null when the timeout preference has never been saved.
		timeoutSeconds = pref.getString(getString(R.string.pref_timeout), null);
		// Fall back to 60 seconds for a missing, empty or too short timeout
		if ("1".equals(timeoutSeconds) | "2".equals(timeoutSeconds) | "3".equals(timeoutSeconds) | "4".equals(timeoutSeconds) | "".equals(timeoutSeconds) | "0".equals(timeoutSeconds) | timeoutSeconds == null) {
			// Only the listed strings and null are replaced. For example, "4" becomes "60", which
			// the countdown turns into 60 * 1000 = 60000 ms, while "5" is kept and gives 5000 ms.
			// The conditions use non-short-circuit |, so every equals runs; calling equals with a
			// null argument returns false, so a null value throws nothing.
			timeoutSeconds = "60";
		}


		String defaultRingtone = android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString();
		// Falls back to the system default ringtone URI when no alarm sound is stored.
		String ringSound = pref.getString(getBaseContext().getString(R.string.pref_alarmsound),
				defaultRingtone);

		Uri uri = Uri.parse(ringSound);  // parse the Uri
		Intent intent = new Intent(getBaseContext(), PanicAlarmActivityTimer.class);
		// Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT replaces the extras
		// of a matching PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Durations in ms that alternate off and on: three 100 ms pulses, three 500 ms pulses,
		// three 100 ms pulses, then a 1000 ms pause, for 4800 ms per cycle.
		long pattern[] = {100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200, 100, 200, 100, 200, 100, 1000};

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext(), "default");
		// Ongoing and not auto-cancelled, so the notification stays until onDestroy cancels id 26.
		// On API 26 and later the channel, not these calls, decides sound and vibration.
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
		manager.notify(26, mBuilder.build());


		try {
			// Assigned before anything can throw, so alarmPlayer is non-null even if setDataSource
			// or prepare fails.
			alarmPlayer = new MediaPlayer();
			alarmPlayer.setDataSource(PanicAlarmActivityTimer.this, uri);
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



		// No field holds the vibrator, so onDestroy fetches the service again to cancel the
		// repeating pattern.
		Vibrator vibrator;
		vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
		// pattern – an array of longs of times for which to turn the vibrator on or off.
		// Each event should have a duration of at least 1 millisecond.
		// off,on,off,on,...
		// Repeats from index 0 until cancelled
		vibrator.vibrate(pattern, 0);

		// Countdown over the timeout, ticking once per second
		countDownTimer = new PanicAlarmCountdownTimer(this, Long.parseLong(timeoutSeconds) * 1000, 1000, countdownView).start();


		Button okb = (Button) findViewById(R.id.okbutton);
		// Attached after the countdown has started.
		okb.setOnClickListener(new PanicAlarmCloseListener(this));


	}


	@Override
	protected void onPause() {
		super.onPause();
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
	 * Kill the countdown timer and stop the alarm.
	 */
	@Override
	protected void onDestroy() {
		// CountDownTimer.cancel stops further onTick and onFinish callbacks, so nothing from the
		// countdown runs during the teardown below.
		countDownTimer.cancel();
		WakeLockManager.releaseWakeLock();
		// Restores the previous keyguard state if it was disabled while this activity shown.
		WakeLockManager.reenableKeyguard();
		// stop is only valid on a prepared player, so it is skipped when the player never started;
		// release works in any state.
		if (alarmPlayer.isPlaying()) alarmPlayer.stop();
		alarmPlayer.release();
		notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(26);
		// Fetched again from the system service, because onCreate kept the vibrator in a local
		// variable.
		Vibrator vibrator;
		vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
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
		// Called last here, after this activity's own resources are released.
		super.onDestroy();
	}

	/**
	 * Turns on the my-location layer only when a location permission is held, then draws a single
	 * marker at lastLocation and sets mapReady.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		UiSettings mapsettings =  map.getUiSettings();
		mapsettings.setZoomControlsEnabled(true);

		// Needs a location permission.
		map.setMyLocationEnabled(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED);
		// Removes any earlier markers before the single one is added.
		map.clear();
		// Formats the title with four decimals: 52.51234567 becomes 52.5123, and 0.5 becomes
		// 0.5000.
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
