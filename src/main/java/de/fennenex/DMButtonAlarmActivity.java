/*
 * Shows an alarm screen that wakes and unlocks the device, holds a wake lock and cannot be left
 * with Back. It posts an ongoing notification with sound, lights and vibration, loops the chosen
 * alarm sound, vibrates repeatedly and starts a countdown whose length comes from preferences. A
 * map shows the last stored location, and location updates go to a DMButtonLocationListener built
 * with this activity. The OK button's listener and the countdown timer both receive this activity.
 * onDestroy undoes the timer, wake lock, keyguard, sound, notification, vibration and location
 * updates that onCreate set up.
 */
package de.fennenex;

import android.Manifest;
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import net.grandcentrix.tray.AppPreferences;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import de.fennenex.helper.CallDialer;

public class DMButtonAlarmActivity extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * This is set the first time the window gains focus and is never cleared, so onPause restores
	 * the keyguard and wake lock only after the screen has been on top.
	 */
	private boolean windowFocused = false;

	@Override
	protected void onPause() {

		super.onPause();
		Log.v("GPSBG", "TimerAlarmActivity: onPause()");
		if (windowFocused) {
			// We only want to re-enable the keyguard if we've had the focus,
			// which means we were at the top / visible.
			WakeLockManager.reenableKeyguard();
			WakeLockManager.releaseWakeLock();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		String logText = "TimerAlarmActivity: onWindowFocusChanged(";
		if (hasFocus) {
			logText += "true)";
			windowFocused = true;
		} else {
			logText += "false)";
		}
		Log.v("GPSBG", logText);
	}

	/**
	 * Writes a fix as two floats under fixed keys in the Tray preferences, replacing the previous
	 * values.
	 */
	final  void saveLocation(float lat, float lon) {
		net.grandcentrix.tray.core.Preferences preferences = new AppPreferences(getBaseContext());
		preferences.put("POINT_LATITUDE_KEY", lat);
		preferences.put("POINT_LONGITUDE_KEY", lon);
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		// wake the device
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The wake-screen preference defaults to true, so the screen is turned on and shown over
		// the lock screen unless the user switched this off.
		if (preferences.getBoolean(getBaseContext().getString(R.string.pref_wakescreen), true) == true)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

	}

	@Override
	public void onBackPressed() {

		// don't allow cancel
	}

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The wake lock is taken before any UI work and taken again in onResume; onPause and
		// onDestroy release it.
		WakeLockManager.acquireWakeLock(getBaseContext());
		 // onMapReady draws its first marker from this stored location.
		 lastLocation = AlarmStore.lastLocation(getBaseContext());
		 // Initialize the LocationManager object.
			locationListener = new DMButtonLocationListener(this);
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			final Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
			// Without either location permission, or with no provider enabled, the alarm runs on
			// the stored location.
			if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					|| (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				// With true, getBestProvider considers only enabled providers and returns null
				// when none fits, so updates are requested only when a provider is found.
				String provider = locationManager.getBestProvider(criteria, true);
				// Updates arrive at most every 1000 ms and only after the device has moved at
				// least 5 metres.
				if (provider != null) locationManager.requestLocationUpdates(provider, 1000, 5, locationListener);
			}

			setContentView(R.layout.deadmen_alert);
		 SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	        // This call returns at once; onMapReady runs later, and mapReady stays false until it
	        // does.
	        mapFragment.getMapAsync(this);

		TextView countdownText = (TextView) findViewById(R.id.TextView02);
		countdownText.setText("TEST");
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			final String defaultRingtoneUri = android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString();
			// Falls back to the system default ringtone when no alarm sound has been chosen.
			Uri uri = Uri.parse(preferences.getString(getBaseContext().getString(R.string.pref_alarmsound), defaultRingtoneUri));
			Intent notificationIntent = new Intent(getBaseContext(), DMButtonAlarmActivity.class);
			// Tapping the notification reopens this activity, and FLAG_UPDATE_CURRENT refreshes an
			// existing pending intent with request code 0.
			PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Even positions are pauses and odd positions are vibrations: a 100 ms wait, then
			// pulses of 100, 100, 100, 500, 500, 500, 100, 100 and 100 ms with 200 ms gaps, then a
			// closing 1000 ms pause.
			long pattern[] = new long[] { 100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200, 100,200, 100,200, 100,1000};
			NotificationCompat.Builder notificationBuilder = null;
			notificationBuilder = new NotificationCompat.Builder(getBaseContext(), "default");
			// Ongoing and not auto-cancelled, so the user cannot swipe the notification away;
			// onDestroy cancels it by its id.
			notificationBuilder
					.setAutoCancel(false)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.icon_d)
					.setTicker(getBaseContext().getText(R.string.timer_deadmen_complete))
					.setContentTitle(getBaseContext().getString(R.string.timer_deadmen_complete))
					.setContentText(getBaseContext().getString(R.string.timer_deadmen_complete))
					.setSound(uri, AudioManager.STREAM_ALARM).setLights(Color.RED, 500, 500)
					.setVibrate(pattern).setContentIntent(contentIntent).setOngoing(true)
					.setContentInfo("");
			NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// This id must match the literal 7 that onDestroy cancels.
			final int NOTIFICATION_ID = 7;
			notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
			
			// Any failure to load or start the sound is swallowed so the rest of the alarm still
			// runs, and mediaPlayer is assigned first so onDestroy has an object to release.
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(this, uri);
				final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The sound is looped only when the ring volume is above zero; a silenced phone
				// gets no looped sound.
				if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					mediaPlayer.setLooping(true);
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			} catch (Exception e) {
			
			}
			vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Repeat index 0 loops the whole pattern from the start until vibrator.cancel in
			// onDestroy.
			vibrator.vibrate( pattern, 0);
			timeout = preferences.getString(getString(R.string.pref_timeout), null);
			// A missing or empty value, and each of 0 to 4, falls back to 60 seconds; the
			// non-short-circuit | still evaluates every test. For example "1" gives 60 seconds and
			// "30" stays 30.
			if ("1".equals(timeout) | "2".equals(timeout) | "3".equals(timeout) | "4".equals(timeout) | "".equals(timeout) | "0".equals(timeout) | timeout == null)
				timeout = "60";
			// Seconds become milliseconds for the timer, which ticks every 1000 ms and receives
			// countdownText; for example "120" gives 120000 ms.
			countDownTimer =  new DMButtonAlarmTimer(this,Long.parseLong(timeout) * 1000, 1000, countdownText).start();
			((Button) findViewById(R.id.okbutton)).setOnClickListener(new DMButtonAlarmStopListener(this));
		
	}

	@Override
	protected void onDestroy() {

		// onDestroy cancels the timer here.
		super.onDestroy();countDownTimer.cancel();
		WakeLockManager.releaseWakeLock();
		WakeLockManager.reenableKeyguard();
		if (mediaPlayer.isPlaying()) mediaPlayer.stop();
		mediaPlayer.release();
		notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(7);
		vibrator.cancel();
		// No need to receive location updates, so unregister LocationListener.
		stopService(new Intent(getBaseContext(), android.location.LocationListener.class));
		stopService(new Intent(getBaseContext(), android.location.LocationManager.class));
		stopService(new Intent(getBaseContext(), android.location.LocationProvider.class));
		 
			// removeUpdates runs only when a location permission is held, the same check onCreate
			// used before requesting updates.
			if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					|| (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)){
		 locationManager.removeUpdates(locationListener);
		 locationManager=null;
			}
	}

	CountDownTimer countDownTimer;
	/**
	 * This field is static, so it is shared by all instances; onDestroy assigns it before
	 * cancelling notification 7.
	 */
	static NotificationManager notificationManager;
	CallDialer helper;

	Vibrator vibrator;
	MediaPlayer mediaPlayer;
	GoogleMap map;
	// Acquire a reference to the system Location Manager
	private LocationManager locationManager;

	// Define a listener that responds to location updates
	private DMButtonLocationListener locationListener;

	/**
	 * This is the AlarmStore location read in onCreate; it is used only for the map's first
	 * marker.
	 */
	private Location lastLocation;

	/**
	 * Timeout in seconds, kept as a string and normalised in onCreate.
	 */
	public String timeout;
	/**
	 * Stays false until onMapReady has set up the map and placed the first marker.
	 */
	Boolean mapReady=false;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map=googleMap;
		// normal map
		this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// zoom controls
		this.map.getUiSettings().setZoomControlsEnabled(true);
		// enable use position
		// setMyLocationEnabled needs a location permission.
		this.map.setMyLocationEnabled((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
		// Removes any earlier markers before the single marker for the stored location is added.
		this.map.clear();
		// Showing Current Location Marker on Map
		final double lat = lastLocation.getLatitude();
		final double lng = lastLocation.getLongitude();
		 // Four decimal places with at least one integer digit, so 52.520008 becomes 52.5200 in
		 // the marker title.
		 DecimalFormat f = new DecimalFormat("#0.0000");  
		    String  strlat = f.format(lat);
		    String strlng = f.format(lng);
		this.map.addMarker(new MarkerOptions()
				.position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
				.title("Lat.: " + strlat + " | Long: " + strlng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
		// Animate the camera to the last location with a zoom of 17.
		this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17.0f));
        // Set only after the map is configured and the camera move has started.
        mapReady=true;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-acquired on every resume because onPause releases it once the window has had focus.
		WakeLockManager.acquireWakeLock(getBaseContext());
	}
}
