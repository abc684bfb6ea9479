/*
 * Full-screen alarm shown after a voice trigger. onCreate starts location updates, loads the map,
 * posts ongoing notification 21, loops the ringtone, vibrates and starts a
 * VoiceAlarmCountDownTimer. The alarm ends when VoiceAlarmStopListener finishes the activity, or
 * when the timer runs out, sends the alerts and finishes it. Either way, onDestroy cancels the
 * timer and releases sound, vibration, notification, wake lock and location updates. The map fills
 * asynchronously: onMapReady draws the stored last location and sets mapReady, after which
 * VoiceAlarmLocationListener redraws on each fix.
 */
package de.fennenex;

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
import android.location.LocationManager;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class VoiceAlarmActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Created in onCreate even when ring volume is zero; the timer's finish step may stop it, and
     * onDestroy releases it.
     */
    MediaPlayer player;
    /**
     * Stored location read at start; onMapReady places the first marker there before any fix
     * arrives.
     */
    private Location lastLocation;
    private CountDownTimer timer;
    /**
     * Null until onMapReady runs.
     */
    GoogleMap map;
    private VoiceAlarmLocationListener locationListener;
    private LocationManager locationManager;

    /**
     * Set true at the end of onMapReady; VoiceAlarmLocationListener skips drawing while it is
     * false.
     */
    Boolean mapReady = false;

	/**
	 * Static, so it is shared across instances; onDestroy and the timer's finish step assign it
	 * before cancelling id 21.
	 */
	static NotificationManager notificationManager;
	
	de.fennenex.helper.CallDialer alarmHelper;
	
	/**
	 * Countdown length in seconds as text, normalised below before parsing.
	 */
	public String timeout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.v("GPSBG", "VoiceAlarmActivity: onCreate()");
        // The channel must exist before notification 21 is posted on Android 8 and later.
        createNotificationChannel(this.getBaseContext());
        lastLocation = AlarmStore.lastLocation(this.getBaseContext());

        locationListener =
                new VoiceAlarmLocationListener(this);

        locationManager =
                (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Coarse accuracy with enabled providers only lets network location qualify; updates use a
        // 1000 ms minimum interval and a 5 m minimum distance.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// If neither location permission is granted, or no provider is enabled, the alarm runs on
		// the stored location.
		if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager
                .PERMISSION_GRANTED) {
            // Null when no enabled provider matches, and then no updates are requested.
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider != null) locationManager.requestLocationUpdates(
                    provider,
                    1000,
                    5,
                    locationListener);
		}
		// Released in onDestroy and acquired again in onResume.
		WakeLockManager.acquireWakeLock(this.getBaseContext());
		setContentView(R.layout.voice_alert);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(VoiceAlarmActivity.this);
		// The system default ringtone is used when no alarm sound is chosen.
		final String defaultValue = Settings.System.DEFAULT_RINGTONE_URI.toString();

		final String ringtone = pref.getString(this.getBaseContext().getString(R.string.pref_alarmsound), defaultValue);
		final Uri ringtoneUri = Uri.parse(ringtone);

        TextView countdown =  findViewById(R.id.TextView02);
        // Placeholder text, replaced by the first timer tick.
        countdown.setText("TEST");

		//------map
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady is called later on the main thread.
        mapFragment.getMapAsync(this);

		//------panic time out
		timeout = pref.getString(getString(R.string.pref_timeout), null);
		
		// The non-short-circuit | evaluates every test, and equals on a literal is false for null.
		// Values "0" to "4", "" or none all become 60 seconds. A value of "30" stays 30 and
		// becomes 30000 ms at the timer. Any other value must be a whole number for
		// Long.parseLong.
		if ( 	  "1".equals(timeout)	|
				  "2".equals(timeout)	|
				  "3".equals(timeout)	|
				  "4".equals(timeout)	|
				  "".equals(timeout) 	|
				  "0".equals(timeout)	|
				  timeout == null ){
				  
			timeout = "60";
		}
		
		// Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT updates any existing
		// PendingIntent with request code 0.
		final Intent notificationIntent = new Intent(this.getBaseContext(), de.fennenex.VoiceAlarmActivity.class);
		final PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Durations in milliseconds that alternate, starting with an off delay; the notification
		// and the vibrator both use them.
		final long[] pattern = {100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200, 100, 200, 100, 200, 100, 1000};

        // Must match the id created in createNotificationChannel.
        String NOTIFICATION_CHANNEL_ID = "default";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getBaseContext(), NOTIFICATION_CHANNEL_ID);
        // Ongoing and not auto-cancelled, so it stays until cancel(21) in onDestroy or in the
        // timer's finish step.
        notificationBuilder.setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_p)
                .setTicker(this.getBaseContext().getText(R.string.timer_voice_complete))
                .setContentTitle(this.getBaseContext().getString(R.string.timer_voice_complete))
                .setContentText(this.getBaseContext().getString(R.string.timer_voice_complete))
                .setSound(ringtoneUri, AudioManager.STREAM_ALARM)
                .setLights(Color.RED , 500, 500)
                .setVibrate(pattern)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setContentInfo("");
        NotificationManager ringmgr = (NotificationManager) this.getBaseContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        ringmgr.notify(21, notificationBuilder.build());


		try{
			player = new MediaPlayer();
            player.setDataSource(this, ringtoneUri);
            final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

			// With ring volume at zero the player is set up but never started. Any exception in
			// this block, such as an unreadable ringtone URI, is swallowed and the alarm goes on
			// without the looped tone.
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				player.setAudioStreamType(AudioManager.STREAM_RING);
				player.setLooping(true);
				player.prepare();
				player.start();
			}
		}
		catch(Exception ex){
			//failed to play alert tone
		}

		Vibrator vibrator = (Vibrator) this.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
	    // Repeat index 0 loops the whole pattern until vibrator.cancel().
	    vibrator.vibrate( pattern, 0 );
		// Ticks each second; a timeout of "60" gives 60000 ms.
		timer = new VoiceAlarmCountDownTimer(this, Long.parseLong(timeout)*1000, 1000, countdown);
		timer.start();
		final Button okbtn = (Button) findViewById(R.id.okbutton);
    	okbtn.setOnClickListener(new VoiceAlarmStopListener(this));
	}

    /**
     * Writes the latest fix as floats under POINT_LATITUDE_KEY and POINT_LONGITUDE_KEY;
     * VoiceAlarmLocationListener calls it on every fix.
     */
    final void savePoint(float latitude, float longitude) {
        Preferences pref = new AppPreferences(getBaseContext());
        pref.put("POINT_LATITUDE_KEY", latitude);
        pref.put("POINT_LONGITUDE_KEY", longitude);
    }

    /**
     * Runs only on Android 8 and later; older versions have no channels, and NotificationCompat
     * does not use the channel id there.
     */
    public void createNotificationChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "default";
            String CHANNEL_ONE_NAME = "Channel name";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Lock-screen flags are added once the window exists. The wakescreen setting defaults to true,
     * which turns the screen on, dismisses the keyguard and shows the alarm over the lock screen.
     */
    @Override
    public void onAttachedToWindow(){
		super.onAttachedToWindow();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		final Boolean showOnLockScreen = pref.getBoolean(this.getBaseContext().getString(R.string.pref_wakescreen), true);
		if (showOnLockScreen){
		    getWindow().addFlags(
		    		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
		    		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}
	
	/**
	 * Back is ignored, so only the OK button or the timer ends the alarm from this screen.
	 */
	@Override
	public void onBackPressed(){
		
	}
	
	
	@Override
	protected void onDestroy(){
		// Cancelling first keeps the timer from sending alerts after the screen was closed with
		// OK.
		timer.cancel();
		WakeLockManager.releaseWakeLock();
		WakeLockManager.reenableKeyguard();
		// Stopped only when playing; release frees the player either way.
		if (player.isPlaying()) player.stop();
		player.release();
		
		notificationManager = (NotificationManager) this.getBaseContext().getSystemService(
			Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(21);
		
		Vibrator vibrator = (Vibrator) this.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.cancel();

        Intent listenerintent = new Intent(this.getBaseContext(), android.location.LocationListener.class);
        stopService(listenerintent);

        Intent managerintent = new Intent(this.getBaseContext(), android.location.LocationManager.class);
        stopService(managerintent);

        Intent provideintent = new Intent(this.getBaseContext(), android.location.LocationProvider.class);
        stopService(provideintent);

        // Updates are removed under the same permission test used to request them.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager
                        .PERMISSION_GRANTED) {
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

        // The my-location layer is shown only when a location permission is held.
        map.setMyLocationEnabled(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // Marker at the stored last location with four decimals in the title, then the camera
        // moves there at zoom 17.
        map.clear();
        DecimalFormat latLongFormat = new DecimalFormat("#0.0000" );
        final String latString = latLongFormat.format( lastLocation.getLatitude() );
        final String longString = latLongFormat.format(lastLocation.getLongitude());
        map.addMarker(new MarkerOptions().position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                .title("Lat.: " + latString + " | Long: " + longString)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17f));

        // Set last, so the location listener starts redrawing only once the first marker is on the
        // map.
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
		
		// The wake lock is acquired again each time the screen resumes, on top of the call in
		// onCreate.
		WakeLockManager.acquireWakeLock(this.getBaseContext());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	

	
}
