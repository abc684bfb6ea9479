/*
 * Runs a full-screen alarm. On creation it loads the stored last location and, when a location
 * permission is held, asks for location updates through PanicAlarmLocationListener. It also posts
 * an ongoing notification with id 3, loops the chosen sound on the ring stream and repeats a
 * vibration pattern. The map arrives later through onMapReady, which marks lastLocation and zooms
 * to it. The cancel and ok buttons get listeners that hold this activity. onDestroy undoes each of
 * these outputs, so they last as long as the activity does.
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

import de.fennenex.helper.CallDialer;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can deliver the map to onMapReady
 * on this activity. Fields without a modifier are visible to the same-package listeners that are
 * given this activity.
 */
public class PanicAlarmActivity extends AppCompatActivity implements OnMapReadyCallback {

	private LocationManager locationManager;
	private PanicAlarmLocationListener locationListener;
	/**
	 * Set from AlarmStore in onCreate before getMapAsync is called, so it is already assigned when
	 * onMapReady reads it.
	 */
	Location lastLocation;


	CallDialer helper;
	/**
	 * Static, so every instance of this class shares one reference; it is only assigned in
	 * onDestroy, right before the notification is cancelled.
	 */
	static NotificationManager notificationManager;
	Vibrator vibrator;
	MediaPlayer alarmPlayer;
	/**
	 * Boxed Boolean that starts false and becomes true only as the last step of onMapReady, after
	 * map has been configured and marked; until then map is null.
	 */
	Boolean mapReady = false;
	GoogleMap map;


	boolean windowFocused = false;



	/**
	 * Writes the point as two floats under fixed keys through the Tray AppPreferences, so a later
	 * call overwrites both. A float keeps about seven significant digits of a coordinate.
	 */
	final void savePoint(float lat, float lng) {
		Preferences p = new AppPreferences(getBaseContext());

		p.put("POINT_LATITUDE_KEY", lat);
		p.put("POINT_LONGITUDE_KEY", lng);
	}



	/**
	 * The "default" channel must exist before notify posts to it on API 26 and later. Below that
	 * the channel id given to the builder is ignored.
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
	 * Adds the same five window flags as onCreate when the wake-screen preference is on; it counts
	 * as on when unset. Adding a flag that is already set changes nothing.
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
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Empty override: the back key neither finishes this activity nor stops the alarm.
	 */
	@Override
	public void onBackPressed() {

	}


	/**
	 * Starts the alarm outputs in order: wake lock and keyguard, channel, location updates, window
	 * flags, layout, map request, buttons, notification, sound and vibration. setContentView must
	 * come before findFragmentById and findViewById, which look inside that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the orientation fixed, rotating the device does not recreate the activity, so the
		// sound, vibration and notification started below start once.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Acquire the wake lock from the WakeLockManager
		WakeLockManager.acquireWakeLock(getBaseContext());
		// Paired with WakeLockManager.reenableKeyguard in onDestroy.
		WakeLockManager.disableKeyguard(getBaseContext());

		// Must run before manager.notify below, because on API 26 and later the notification names
		// this channel.
		createNotificationChannel(getBaseContext());


		// Last known location
		lastLocation = AlarmStore.lastLocation(getBaseContext());

		// The listener is given this activity, so it can reach the fields above.
		locationListener = new PanicAlarmLocationListener(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Coarse accuracy is a loose requirement, so providers less precise than GPS can also
		// match it.
		Criteria locationcriteria = new Criteria();
		locationcriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Without either location permission, or with no provider enabled, the alarm runs on the
		// stored location.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			// With enabledOnly set to true, only a provider that is switched on can be returned,
			// or null when none is.
			String provider = locationManager.getBestProvider(locationcriteria, true);
			// Updates come at most every 1000 ms and only after a move of at least 5 metres;
			// nothing is requested when no provider is enabled.
			if (provider != null) locationManager.requestLocationUpdates(provider, 1000, 5, locationListener);
		}


		// 添加 FLAG_SHOW_WHEN_LOCKED flag, 可以透过 keyguard 锁定的页面.
		if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(getString(R.string.pref_wakescreen), true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_FULLSCREEN);


		setContentView(R.layout.panic_alert);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// getMapAsync returns at once; onMapReady runs later on the main thread with the ready
		// map.
		mapFragment.getMapAsync(this);

		((Button) findViewById(R.id.cancelbutton)).setOnClickListener(new PanicAlarmStopListener(this));
		Button okb = (Button) findViewById(R.id.okbutton);
		// A touch listener, unlike a click listener, receives the raw press and release events;
		// the listener is also given the button itself.
		okb.setOnTouchListener(new PanicAlarmTouchListener(this, okb));

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String defaultRingtone = android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString();
		// Falls back to the system default ringtone URI when no alarm sound is stored. The one
		// parsed URI feeds both the notification sound and the MediaPlayer.
		String ringSound = sharedPref.getString(getBaseContext().getString(R.string.pref_alarmsound),
				defaultRingtone);

		Uri uri = Uri.parse(ringSound);  // parse the Uri
		Intent intent = new Intent(getBaseContext(), PanicAlarmActivity.class);
		// Tapping the notification reopens this activity. FLAG_UPDATE_CURRENT reuses an existing
		// PendingIntent with request code 0 for this intent and replaces its extras.
		PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Durations in ms that alternate off and on, starting with off. The on pulses are three of
		// 100, three of 500, then three of 100, and the last entry is a 1000 ms pause. One cycle
		// totals 4800 ms.
		long pattern[] = {100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200, 100, 200, 100, 200, 100, 1000};

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext(), "default");
		// Ongoing and not auto-cancelled, so the user cannot swipe it away; it stays until
		// onDestroy cancels id 3. On API 26 and later the channel's settings decide how it alerts,
		// not these sound, light and vibration calls.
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
		// onDestroy cancels this id; posting again with the same id replaces the notification
		// rather than adding a second one.
		manager.notify(3, mBuilder.build());


		try {
			// alarmPlayer is assigned before any later step can throw, so it is non-null even if
			// setDataSource or prepare fails.
			alarmPlayer = new MediaPlayer();
			alarmPlayer.setDataSource(PanicAlarmActivity.this, uri);
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// When the ring volume is zero the player is never prepared or started, so the
			// isPlaying check in onDestroy skips stop.
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				// The stream type must be set before prepare. The player uses the ring stream
				// while the notification uses the alarm stream, so each follows a different volume
				// setting.
				alarmPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				alarmPlayer.setLooping(true);
				alarmPlayer.prepare();
				alarmPlayer.start();
			}
		} catch (Exception e) {
			// The alarm goes on without sound if the player fails
		}



		// Kept in a field so that onDestroy cancels the same vibrator.
		vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
		// pattern – an array of longs of times for which to turn the vibrator on or off.
		// Each event should have a duration of at least 1 millisecond.
		// off,on,off,on,...
		// Repeats from index 0 until cancelled
		vibrator.vibrate(pattern, 0);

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
		// onResume also runs right after onCreate, so on first start acquireWakeLock is called
		// both there and here.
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
	 * Stops the alarm, cancels the notification and the location updates.
	 */
	@Override
	protected void onDestroy() {
		// Undoes what onCreate started: wake lock and keyguard, then sound, notification 3,
		// vibration and location updates.
		super.onDestroy();
		WakeLockManager.releaseWakeLock();
		// Restores the previous keyguard state if it was disabled while this activity shown.
		WakeLockManager.reenableKeyguard();

		// stop is only valid once the player has been prepared, so it is skipped when the player
		// never started; release is valid in any state.
		if (alarmPlayer.isPlaying()) alarmPlayer.stop();
		alarmPlayer.release();
		// Fills the shared static field, which is otherwise only declared.
		notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(3);
		vibrator.cancel();

		stopService(new Intent(getBaseContext(), android.location.LocationListener.class));
		stopService(new Intent(getBaseContext(), LocationManager.class));
		stopService(new Intent(getBaseContext(), android.location.LocationProvider.class));
		// Location updates were only requested when a permission was held, so without one there is
		// nothing to remove.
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
		// Removes earlier markers, so the map shows only the one added below.
		map.clear();
		// Rounds to four decimals for the title: 52.51234567 becomes 52.5123, and the #0 keeps a
		// leading digit, so 0.5 becomes 0.5000.
		DecimalFormat precision = new DecimalFormat("#0.0000");
		String latitude = precision.format(lastLocation.getLatitude());
		String longitude = precision.format(lastLocation.getLongitude());
		// Only the title is rounded; the marker itself sits at the full-precision coordinates.
		map.addMarker(new MarkerOptions().position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
				.title("Lat.: " + latitude + " | Long: " + longitude)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));

		// Animates to zoom level 17 centred on that same point.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17));
		// Set the flag for map ready in true
		mapReady = true;
	}

}
