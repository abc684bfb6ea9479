/*
 * Full-screen alarm shown when a timer ends. It wakes and unlocks the screen, posts an ongoing
 * high-importance notification, loops the chosen alarm sound and a vibration pattern, shows the
 * stored location on a map, and starts an AlarmCountdown with a timeout read from preferences.
 * While it is open, AlarmLocationListener receives location updates, and saveLocation writes
 * coordinates to the Tray preferences. onDestroy undoes the sound, vibration, notification, wake
 * lock, keyguard change and location updates; it expects onCreate to have created countDownTimer
 * and mediaPlayer. Back presses are swallowed, so Back cannot close the alarm.
 */
package de.fennenex.sleeptimer;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import android.Manifest;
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
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.fennenex.R;
import de.fennenex.AlarmStore;
import de.fennenex.helper.CallDialer;

import java.text.DecimalFormat;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

public class TimerAlarmActivity extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Started at the end of onCreate and cancelled in onDestroy.
	 */
	CountDownTimer countDownTimer;
	CallDialer helper;
	public String timeout;
	GoogleMap map;
	/**
	 * Becomes true only after onMapReady has placed the marker; it stays false without a location
	 * permission.
	 */
	Boolean mapReady = false;
	MediaPlayer mediaPlayer;
	Vibrator vibrator;

	private Location lastLocation;
	private AlarmLocationListener locationListener;
	private LocationManager locationManager;
	/**
	 * Assigned only in onDestroy; onCreate uses a local variable with the same name instead.
	 */
	static NotificationManager notificationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WakeLockManager.acquireWakeLock(TimerAlarmActivity.this);
		createAlarmChannel(this.getBaseContext());
		lastLocation = AlarmStore.lastLocation(getBaseContext());
		locationListener = new AlarmLocationListener(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Coarse accuracy lets getBestProvider choose a network provider as well as GPS.
		Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Without either location permission, or with no provider enabled, the alarm runs on the
		// stored location.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
			String provider = locationManager.getBestProvider(criteria,
						true);
			// Asks for updates at most every 1000 ms or every 5 m of movement.
			if (provider != null) locationManager.requestLocationUpdates(provider, 1000, 5, locationListener);
		}

        final Window window = getWindow();
        // Lets the window appear over the lock screen and dismiss a non-secure keyguard.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Turns the screen on and keeps it on for as long as the alarm window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		
		AppPreferences prefs = new AppPreferences(this.getBaseContext());
    	// Clears the shared running flag in the Tray store, because the timer has already fired.
    	prefs.put("is_service_timer_running", false);
				
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		de.fennenex.WakeLockManager.acquireWakeLock(this.getBaseContext());
		
		lastLocation = AlarmStore.lastLocation(getBaseContext());
		Log.v("GPSBG", "TimerAlarmActivity: onCreate()");
		setContentView(R.layout.reminder_alert);
		final TextView countdownText = findViewById(R.id.TextView02);
    	countdownText.setText("TEST");
		
    	// Tapping the notification reopens this activity.
    	Intent intent = new Intent(this.getBaseContext(), TimerAlarmActivity.class);
    	PendingIntent pIntent = PendingIntent.getActivity(this.getBaseContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        
		String defaultRingtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
    	// Falls back to the system default ringtone when no alarm sound preference is stored.
    	Uri soundUri = Uri.parse(sharedPref.getString(this.getBaseContext().getString(R.string.pref_alarmsound) 
    			,defaultRingtone));
        
    	// Vibration timings in ms, alternating wait and vibrate, starting with a 100 ms wait.
    	// vibrate(pattern, 0) repeats from index 0 until vibrator.cancel() in onDestroy.
    	long[] pattern = {100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200,
    		    100, 200, 100, 200, 100, 1000};

        // The "default" channel was created with high importance by createAlarmChannel earlier in
        // onCreate, so it exists before this post.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getBaseContext(), "default");
		builder.setAutoCancel(false)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.icon_t)
				.setTicker(this.getBaseContext().getText(R.string.timer_complete))
				.setContentTitle(this.getBaseContext().getString(R.string.timer_complete))
				.setContentText(this.getBaseContext().getString(R.string.timer_complete))
				.setSound(soundUri, AudioManager.STREAM_ALARM)
				.setLights(Color.RED, 500, 500).setVibrate(pattern)
				.setContentIntent(pIntent)
				.setOngoing(true).setContentInfo("");
		
		NotificationManager notificationManager = (NotificationManager) this
				.getBaseContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification id 6812 must match the cancel in onDestroy.
		notificationManager.notify(6812, builder.build());
		
		// Any failure while setting up playback is swallowed, so an unplayable sound URI leaves
		// the alarm silent but still vibrating.
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(this, soundUri);
			final AudioManager audioManager = (AudioManager) this.getSystemService(
					Context.AUDIO_SERVICE);

			// Only play the sound when the ringer volume is not muted
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				// Playing on the ring stream means the ring volume checked above also sets how
				// loud the alarm is.
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} 
		catch (Exception e) 
		{
		}

		vibrator = (Vibrator) this.getBaseContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, 0);
		
		final SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The map loads asynchronously; the marker and camera are set later in onMapReady.
		mapFrag.getMapAsync(this);

		// timeout is in seconds, stored as a string.
		timeout = sharedPref.getString(getString(R.string.pref_timeout),
               null);

		// Values "0" to "4", an empty string or a missing preference all become "60". Any other
		// string passes through unchanged.
		if ("1".equals(timeout) | "2".equals(timeout) | "3".equals(timeout) | "4".equals(timeout)
				| "".equals(timeout) | "0".equals(timeout) | timeout == null) {
			timeout = "60";
		}

		// A timeout of "90" gives a 90000 ms countdown that ticks every 1000 ms. A non-numeric
		// value throws NumberFormatException here.
		countDownTimer = new AlarmCountdown(this, Long.parseLong(timeout) * 1000L, 1000L, countdownText)
				.start();

		Button dismissButton = findViewById(R.id.okbutton);
		dismissButton.setOnClickListener(new AlarmDismissListener(this));
	}

	/**
	 * Creates the "default" channel with high importance, which the alarm notification posts on.
	 * Creating a channel that already exists keeps the user's settings for it.
	 */
	public void createAlarmChannel(Context ctx) {
		int importance;
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		String id = "default";
		String channelName = "Channel name";
		String channelDescription = "Channel description";
		importance = NotificationManager.IMPORTANCE_HIGH;

		NotificationChannel notificationChannel = new NotificationChannel(id, channelName, importance);
		notificationChannel.setDescription(channelDescription);

		notificationManager.createNotificationChannel(notificationChannel);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDestroy() {
		countDownTimer.cancel();
		// The player is created even when the ringer is muted, so it is always released, but it is
		// stopped only if it is playing.
		if (mediaPlayer.isPlaying()) mediaPlayer.stop();
		mediaPlayer.release();
		notificationManager = (NotificationManager) this.getBaseContext()
				.getSystemService(NOTIFICATION_SERVICE);
		// Removes the alarm notification posted in onCreate under the same id.
		notificationManager.cancel(6812);
		vibrator.cancel();
		de.fennenex.WakeLockManager.releaseWakeLock();
		de.fennenex.WakeLockManager.reenableKeyguard();
		
		stopService(new Intent(this.getBaseContext(), 
                LocationListener.class));
	    stopService(new Intent(this.getBaseContext(),
	            LocationManager.class));
	    stopService(new Intent(this.getBaseContext(),
	            LocationProvider.class));

		// Updates were requested only when a permission was granted, so their removal is guarded
		// by the same check.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}

		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		UiSettings mapUiSettings = this.map.getUiSettings();

		mapUiSettings.setZoomControlsEnabled(true);
		
		// Without either location permission the map stays plain: there is no my-location layer,
		// marker or camera move, and mapReady stays false.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
			return;
		}
		
		map.setMyLocationEnabled(true);
		
		// Clears any earlier markers before the single stored-location marker is added.
		map.clear();
		
		// Shows four decimals in the marker title; for example, latitude 52.123456 appears as
		// 52.1235.
		DecimalFormat decimalFormat = new DecimalFormat("#0.0000");
		String lati = decimalFormat.format(lastLocation.getLatitude());
		String longi = decimalFormat.format(lastLocation.getLongitude());
		
        map.addMarker(new MarkerOptions().position(new LatLng(lastLocation.getLatitude(), 
            	lastLocation.getLongitude()))
                .title("Lat.: " + lati + " | Long: " + longi)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));

        // Zoom level 17 centers closely on the stored location.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), 
        lastLocation.getLongitude()), 17));
					
		mapReady = true;
	}

	/**
	 * Writes the pair to the Tray preferences under POINT_LATITUDE_KEY and POINT_LONGITUDE_KEY as
	 * two separate puts.
	 */
	final void saveLocation(float latitude, float longitude) {
		Preferences prefs = new AppPreferences(this.getBaseContext());
		prefs.put("POINT_LATITUDE_KEY", latitude);
		prefs.put("POINT_LONGITUDE_KEY", longitude);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("GPSBG", "TimerAlarmActivity: onPause()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Takes the wake lock again each time the activity comes back to the foreground.
		de.fennenex.WakeLockManager.acquireWakeLock(this.getBaseContext());
	}

	@Override
	public void onBackPressed() {
		// Back is disabled while the alarm is showing
	}
	
}
