/*
 * Runs the alarm screen shown when the map alarm fires. onCreate holds a wake lock, asks for
 * location updates, posts an ongoing notification, starts a looping sound and a repeating
 * vibration, and starts a countdown whose length comes from preferences. onMapReady then marks the
 * stored last location on the map. The player, vibrator, timer, location manager and listener are
 * kept in fields so that onDestroy can undo each step; the OK button's listener is the normal way
 * to end the alarm, and the back button is ignored so the alarm cannot be dismissed without it.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import net.grandcentrix.tray.AppPreferences;

import de.fennenex.helper.CallDialer;

/**
 * GPSMapAlarmActivity Map Alarm window activity
 */
public class GPSMapAlarmActivity extends AppCompatActivity implements OnMapReadyCallback
{
	/**
	 * MediaPlayer alarmPlayer
	 */
	MediaPlayer alarmPlayer;
	/**
	 * Vibrator vibrator
	 */
	Vibrator vibrator;
	/**
	 * CountDownTimer alarmTimer;
	 */
	CountDownTimer alarmTimer;
	/**
	 * CallDialer helper
	 */
	CallDialer helper;
	/**
	 * LocationManager locationManager
	 */
	private LocationManager locationManager;
	/**
	 * String timeoutValue
	 */
	public String timeoutValue;
	/**
	 * Location lastLocation
	 */
	private Location lastLocation;
	/**
	 * GPSMapAlarmLocationListener alarmLocationListener
	 */
	private GPSMapAlarmLocationListener alarmLocationListener;
	/**
	 * NotificationManager notificationManager
	 */
	static NotificationManager notificationManager;

    /**
     * GoogleMap map
     */
    GoogleMap map;
    /**
     * Boolean mapReady
     */
    Boolean mapReady = false;

	/**
	 * Sets up the alarm: notification, sound, vibration, map and countdown
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Taken before anything else, so the device stays awake while the alarm is set up;
		// onDestroy releases it and re-enables the keyguard.
		WakeLockManager.acquireWakeLock(getBaseContext());
		createAlarmChannel(getBaseContext());
		Log.v("GPSBG", "TimerAlarmActivity: onCreate()");

		// Read once here and used by onMapReady; it is not refreshed by the location updates
		// requested below.
		lastLocation = AlarmStore.lastLocation(getBaseContext());//location shown on the map
		alarmLocationListener = new GPSMapAlarmLocationListener(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria gpsCriteria = new Criteria();
		gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		if((ContextCompat.checkSelfPermission(GPSMapAlarmActivity.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(GPSMapAlarmActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			// Without either location permission, or with no provider enabled, the alarm runs on
			// the stored location. Updates at most once per 1000 ms and only after moving 5 meters.
			String provider = locationManager.getBestProvider(gpsCriteria, true);
			if (provider != null) locationManager.requestLocationUpdates(provider, 1000, 5, alarmLocationListener);
		}


	    setContentView(R.layout.map_alert);

        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);

        final TextView alarmTimerTV = (TextView) findViewById(R.id.TextView02);
		alarmTimerTV.setText("TEST");

	    // Get user selected notification tone
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    String defaulturi = Settings.System.DEFAULT_RINGTONE_URI.toString();
	    // The tone preference falls back to the system default ringtone URI; the same URI feeds
	    // both the notification sound and the MediaPlayer below.
	    Uri notifyUri = Uri.parse(sp.getString(getBaseContext().getString(R.string.pref_alarmsound), defaulturi));

		Intent notificationIntent = new Intent(getBaseContext(), GPSMapAlarmActivity.class);
		// Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT reuses any existing
		// pending intent with request code 0 and replaces its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(),0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// In Android's format the first value is a delay and the rest alternate between on and off
		// times in ms, so this starts with 100 ms of silence.
		long[] vibrationpattern = {100,100,200,100,200,100,200,500,200,500,200,500,200,100,200,100,200,100,1000};
		// The channel "default" is the one createAlarmChannel registers.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(),"default");

	    builder.setAutoCancel(false).setWhen(System.currentTimeMillis())
		    .setSmallIcon(R.drawable.icon_r)
		    .setTicker(getBaseContext().getText(R.string.timer_POI_complete))
		    .setContentTitle(getBaseContext().getString(R.string.timer_POI_complete))
		    .setContentText(getBaseContext().getString(R.string.timer_POI_complete))
		    .setSound(notifyUri, AudioManager.STREAM_ALARM)
		    .setLights(Color.RED, 500, 500)
		    .setVibrate(vibrationpattern)
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .setContentInfo("");

		NotificationManager manager =
		    (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		// Id 5 is the id onDestroy cancels, so the ongoing notification lasts as long as the
		// activity.
		manager.notify(5, notification);


	   try
		   {
		    alarmPlayer = new MediaPlayer();

		    alarmPlayer.setDataSource(this, notifyUri);

		    final AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

		    // With the ring volume at 0 no sound is played at all and only vibration and the
		    // notification remain; any failure to load or prepare the tone is swallowed so the
		    // rest of the alarm still starts.
		    if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0)
				{
			        //play the sound on the ring stream
			        alarmPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			        //loop the alarm sound
					//TODO do we really need this? If so, is endless better?
					alarmPlayer.setLooping(true);
			        //prepare the player for use
			        alarmPlayer.prepare();
			        //start the player
			        alarmPlayer.start();

		    		}
		    }
	    catch (Exception e)
	    {  }

	    //Vibration
		vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 0 loops the whole pattern until vibrator.cancel() in onDestroy.
		vibrator.vibrate(vibrationpattern, 0);

		timeoutValue = sp.getString(getString(R.string.pref_timeout), null);
		// The non-short-circuit | evaluates every comparison, and equals on the literals is false
		// for null, so no null check is needed here; values 0 to 4 and the empty string count as
		// unusable.
		boolean emptyorwrongvalue =  "1".equals(timeoutValue)
		                                                | "2".equals(timeoutValue)
		                                                | "3".equals(timeoutValue)
		                                                | "4".equals(timeoutValue)
		                                                | "".equals(timeoutValue)
		                                                | "0".equals(timeoutValue);
		// Example: a missing value or "3" becomes "60", which gives a 60 s countdown; "90" is kept
		// and gives 90 s.
		if (timeoutValue == null | emptyorwrongvalue)
		{
			timeoutValue = "60";		
		}


		// The timeout in seconds is turned into milliseconds, and the timer ticks once per second;
		// the text view is handed over so the timer can show the countdown.
		alarmTimer = new GpsAlarmCountDownTimer(this, Long.parseLong(timeoutValue) * 1000, 1000, alarmTimerTV);
		alarmTimer.start();


		//if user presses the OK Button to stop the alarm
		final Button okButton = (Button) findViewById(R.id.okbutton);
	    // The listener gets the activity itself, so it can act on these fields when the alarm is
	    // acknowledged.
	    okButton.setOnClickListener(new MapAlarmStopListener(this));    
	}

	/**
	 * Saves point location to preferences
	 */
	final void savePointLocation(float latitude, float longitude)
	{
		// Writes the same two keys that GPSMapActivity reads when it loads the point location.
		net.grandcentrix.tray.core.Preferences prefs = new AppPreferences(getBaseContext());

		prefs.put("POINT_LATITUDE_KEY", latitude);
		prefs.put("POINT_LONGITUDE_KEY", longitude);
	}

	/**
	 * Notification channels exist only from API 26 on; below that nothing is created and the
	 * builder's channel id has no effect.
	 */
	public void createAlarmChannel(Context context) {

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Create the NotificationChannel
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// The id "default" must match the id passed to NotificationCompat.Builder in onCreate;
			// high importance lets the alarm appear as a heads-up notification.
			NotificationChannel mChannel = new NotificationChannel("default", "Channel name", importance);
			mChannel.setDescription("Channel description");

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			notificationManager.createNotificationChannel(mChannel);
		}
	}

	/**
	 * Shows the alarm over the lock screen and turns the screen on if the user wants it
	 */
	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();

		//Get preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The wake-screen preference defaults to true, so with no stored value the alarm shows
		// over the lock screen and turns the screen on.
		if( sp.getBoolean(getBaseContext().getString(R.string.pref_wakescreen), true))
		    {
		    	getWindow().addFlags( 
		    			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		    			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		    	);
		    }
		return;
	}

	/**
	 * The back button does nothing
	 */
	@Override
	public void onBackPressed()
	{
	    // can't go back
	}
        
	/**
	 * Stops the alarm and the location updates
	 */
	@Override
	protected void onDestroy()
	{
		// The timer is cancelled first so that it cannot tick or finish while the rest of the
		// alarm is being torn down.
		alarmTimer.cancel();
		WakeLockManager.releaseWakeLock();
		WakeLockManager.reenableKeyguard();

		Intent intent = new Intent();
		// Sends the stop broadcast with alarm_active set to false to tell receivers that this
		// alarm is over.
		intent.setAction("de.FenneNex.MAP_ALARM_STOP");
		intent.putExtra("alarm_active", false);
		getBaseContext().sendBroadcast(intent);

		// stop() is only legal on a started player, so it is called only while the sound is
		// playing; release() frees the player in every case.
		if (alarmPlayer.isPlaying()) alarmPlayer.stop();
		alarmPlayer.release();
		this.notificationManager = (NotificationManager)(getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE));
		// Cancels the ongoing notification posted under id 5 in onCreate.
		this.notificationManager.cancel(5);

		vibrator.cancel();
		stopService(new Intent(getBaseContext(), LocationListener.class));
		stopService(new Intent(getBaseContext(), LocationManager.class));
		stopService(new Intent(getBaseContext(), LocationProvider.class));
		// Updates were only requested when a location permission was granted, so they are removed
		// under the same check.
		if((ContextCompat.checkSelfPermission(GPSMapAlarmActivity.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(GPSMapAlarmActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locationManager.removeUpdates(alarmLocationListener);
			locationManager = null;
		}
		super.onDestroy();
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);

        // The my-location layer is turned on only when a location permission is granted; without
        // one it is explicitly disabled.
        map.setMyLocationEnabled((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));


        map.clear();
		// Shows four decimal places in the marker title; for example a latitude of 52.520008
		// becomes "52.5200".
		DecimalFormat df = new DecimalFormat("#0.0000");
		String lat4 = df.format(lastLocation.getLatitude());
		String long4 = df.format(lastLocation.getLongitude());

        map.addMarker(new MarkerOptions()
                                     .position(new LatLng(lastLocation.getLatitude(),
										 lastLocation.getLongitude()))
				.title("Lat.: " + lat4 + " | Long: " + long4)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));

		// Zoom level 17 shows a street-level view centred on the marker.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude()) , 17));

		// Set only after the marker and camera are in place, so a true value means the map is both
		// assigned and drawn.
		mapReady = true;
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

	    // Takes the wake lock again each time the activity comes back to the front.
	    WakeLockManager.acquireWakeLock(getBaseContext());

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
}
