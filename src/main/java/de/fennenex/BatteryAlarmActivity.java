/*
 * Runs the battery alarm screen. On creation it posts a high-importance notification with sound,
 * lights and vibration, loops the chosen ringtone on the ring stream, vibrates in a repeating
 * pattern and starts a countdown shown in a text view. A map marks the last stored location.
 * Location updates go to BatteryAlarmLocationListener when a location permission and an enabled
 * provider exist. onDestroy undoes each piece: timer, wake lock, keyguard, player, notification 9,
 * vibration and location updates. The back key is disabled, so the screen stays until something
 * else finishes it, such as the OK button's BatteryAlarmStopListener.
 */
package de.fennenex;

import android.app.Notification;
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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.fennenex.helper.CallDialer;

import java.text.DecimalFormat;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

public class BatteryAlarmActivity extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Countdown length in seconds as text; onCreate forces it to "60" when the stored setting is
	 * missing, empty or one of "0" to "4".
	 */
	public String timeoutSetting;
	MediaPlayer alarmPlayer;
	GoogleMap map;
	/**
	 * Becomes true at the end of onMapReady, once the marker and the camera are in place.
	 */
	Boolean mapReady = false;

	private CountDownTimer countDownTimer;
	private BatteryAlarmLocationListener locationListener;
	private Location lastLocation;
	private LocationManager locationManager;

	/**
	 * Static, so it is shared by all instances; onDestroy assigns it and uses it to cancel
	 * notification 9.
	 */
	static NotificationManager notificationManager;

	CallDialer helper;

	/*Alarm Aktivität erzeugen wenn der Alarm ausgelöst wurde
	* Alarmton starten
	* Vibration starten
	* Timeout Setting beachten
	* Countdowntimer starten
	* Wakelock setzten, wenn der bildschirm ausgegangen ist, wird weiterhin in den Wake Modus gehen.
	*Locationlistener für Standortupdates setzen
	*AudioManager prüfen, ob der Klingelton-Stream stumm ist.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Log.v("GPSBG", "TimerAlarmActivity: onCreate()");

		// On API 26 and later the "default" channel must exist before the notify call below, or
		// the notification is not shown.
		createAlarmChannel(this.getBaseContext());

		// Read before the map callback, because onMapReady places its marker on this stored
		// location rather than on live updates.
		lastLocation = AlarmStore.lastLocation(getBaseContext());
		locationListener = new BatteryAlarmLocationListener(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		//Request updates from laction Manager; without permission or an enabled provider the alarm runs on the stored location
		if ((ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			String provider = locationManager.getBestProvider(criteria, true);
			// With enabledOnly set, getBestProvider returns an enabled provider or null; updates
			// arrive at most every 1000 ms and after at least 5 m of movement.
			if (provider != null) locationManager.requestLocationUpdates(provider, 1000, 5, locationListener);
		}

		// WakeLock setzen
		WakeLockManager.acquireWakeLock(getBaseContext());

		setContentView(R.layout.battery_alert);

		TextView timer = findViewById(R.id.TextView02);
		timer.setText("TEST");

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map loads asynchronously, and onMapReady is called later on the main thread.
		mapFragment.getMapAsync(this);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Read from default SharedPreferences under the key in R.string.pref_timeout; null when
		// never stored.
		timeoutSetting = settings.getString(getString(R.string.pref_timeout), null);

		boolean useDefault = false;
		useDefault |= "1".equals(timeoutSetting);
		useDefault |= "2".equals(timeoutSetting);
		useDefault |= "3".equals(timeoutSetting);
		useDefault |= "4".equals(timeoutSetting);
		useDefault |= "".equals(timeoutSetting);
		useDefault |= "0".equals(timeoutSetting);


		//Bei ungültigem oder fehlendem Timeout 60 Sekunden annehmen
		useDefault |= timeoutSetting == null;
		// A stored "3" or "" becomes "60", so the countdown runs 60 s; a stored "120" stays and
		// runs 120 s.
		if (useDefault) {
			timeoutSetting = "60";
		}

		// Falls back to the system default ringtone when no alarm sound was chosen.
		String defaultRingtoneSound = Settings.System.DEFAULT_RINGTONE_URI.toString();
		String ringtone = getBaseContext().getString(R.string.pref_alarmsound);
		String alarmSound = settings.getString(ringtone, defaultRingtoneSound);
		final Uri ringtoneUri = Uri.parse(alarmSound);

		//Pending Intent
		Intent notificationIntent = new Intent(getBaseContext(), BatteryAlarmActivity.class);
		// Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT updates an existing
		// pending intent with request code 0 instead of making a new one.
		PendingIntent okIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Millisecond durations alternating between off and on, starting with an off delay; the
		// same array drives the notification and the direct vibration below.
		long[] pattern = new long[]  {100,100, 200,100, 200,100, 200,500, 200,500, 200,500, 200,100, 200,100, 200,100, 1000 };
		// Uses channel "default" from createAlarmChannel; setOngoing keeps the user from swiping
		// it away, and onDestroy removes it by id 9.
		final android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(getBaseContext(), "default")
				.setAutoCancel(false)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.icon_b)
				.setTicker(this.getBaseContext().getText(R.string.timer_akku_complete))
				.setContentTitle(getBaseContext().getString(R.string.timer_akku_complete))
				.setContentText(getBaseContext().getString(R.string.timer_akku_complete))
				.setSound(ringtoneUri, AudioManager.STREAM_ALARM)
				.setLights(Color.RED, 500, 500)
				.setVibrate(pattern)
				.setContentIntent(okIntent)
				.setOngoing(true)
				.setContentInfo("");


		//Notificationsmanager starte
		NotificationManager nmgr = (NotificationManager) this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification alarmnotification = builder.build();
		// Id 9 must match the cancel in onDestroy.
		nmgr.notify(9, alarmnotification);


		//Starte Spieler auf den Stream des Alarm Tons

		try {
			alarmPlayer = new MediaPlayer();
			alarmPlayer.setDataSource(this, ringtoneUri);
			AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int ringVolume = audioMgr.getStreamVolume(AudioManager.STREAM_RING);
			// The looping ringtone plays only when the ring volume is above zero, so a silenced
			// ringer leaves the notification sound and the vibration. Any exception during player
			// setup is ignored, and the alarm goes on without the looping tone.
			if (ringVolume!=0) {
				alarmPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				alarmPlayer.setLooping(true);
				alarmPlayer.prepare();
				alarmPlayer.start();
			}
		} catch (Exception e) {
		}

		//Vibration starten
		Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 0 restarts the pattern from its start again and again until v.cancel() in
		// onDestroy.
		v.vibrate(pattern, 0);

		//Run Countdowntimer
		countDownTimer = new BatteryAlarmTimer(this, (Long.parseLong(timeoutSetting) * 1000), 1000, timer);
		// The timer was built with the timeout in milliseconds and one-second ticks: "60" gives
		// 60000 ms and 60 ticks. timeoutSetting must hold a whole number for parseLong.
		countDownTimer.start();

		//Abbrechen Button aktiv
		Button okButton = (Button) findViewById(R.id.okbutton);
		// The OK button's listener receives this activity so it can end the alarm.
		okButton.setOnClickListener(new BatteryAlarmStopListener(this));
	}

    /*Speichern einer POI Position
    */
	final void savePoint(float latitude, float longitude) {

		Preferences tray_prefs = new AppPreferences(getBaseContext());
		// Stored as floats under fixed keys in the tray store; each call overwrites the previous
		// point.
		tray_prefs.put("POINT_LATITUDE_KEY", latitude);
		tray_prefs.put("POINT_LONGITUDE_KEY", longitude);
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

			// Same id "default" that BatteryService creates; creating a channel with an existing
			// id does not add a second channel.
			NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", importance);
			notificationChannel.setDescription("Channel description");
			notificationManager.createNotificationChannel(notificationChannel);

		}
	}

    /*Setzte den Bildschirm hell und aktiv wenn Alarm ausgelöst wurde und so eingestellt ist.
   */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Defaults to true when the wake-screen setting was never stored.
		boolean wakescreen = pref.getBoolean(getBaseContext().getString(R.string.pref_wakescreen), true);
		if (wakescreen) {
			// Turns the screen on, shows the window over the lock screen and asks for a non-secure
			// keyguard to be dismissed.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}


	//Verhindert zu frühes Beenden
	@Override
	public void onBackPressed() {
		//Disable
	}

	@Override
	protected void onDestroy() {
		// countDownTimer, alarmPlayer and locationManager are all assigned in onCreate, which the
		// teardown below relies on.
		countDownTimer.cancel();
		WakeLockManager.releaseWakeLock();
		WakeLockManager.reenableKeyguard();
		if (alarmPlayer.isPlaying()) alarmPlayer.stop();
		// Frees the player's native resources; alarmPlayer must not be used after this.
		alarmPlayer.release();
		this.notificationManager = (NotificationManager) this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		this.notificationManager.cancel(9);
		//Stop Vibration
		final Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
		//Stop Locationlistener
		stopService(new Intent(getBaseContext(), LocationListener.class));
		stopService(new Intent(getBaseContext(), LocationManager.class));
		stopService(new Intent(getBaseContext(), LocationProvider.class));
		if ((ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Guarded by the same permission check as the request in onCreate.
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setZoomControlsEnabled(true);
		// The my-location layer is turned on only when a location permission is granted.
		map.setMyLocationEnabled((ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		map.clear();

		//GoogleMap locaction updaten
		DecimalFormat df = new DecimalFormat("#0.0000");
		// Four decimal places for the marker title, e.g. 52.520008 becomes "52.5200".
		String latitude = df.format(lastLocation.getLatitude());
		String longitude = df.format(lastLocation.getLongitude());
		map.addMarker(new MarkerOptions().position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).title("Lat.: " + latitude + " | Long: " + longitude).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
		// Zoom 17 gives a street-level view centred on the stored location.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17));
		mapReady = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Taken again on every resume in addition to onCreate; released in onDestroy.
		WakeLockManager.acquireWakeLock(getBaseContext());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
