/*
 * Runs the alarm screen after a fall. It wakes the device, posts an ongoing notification with
 * sound, lights and vibration, loops the alarm sound on a MediaPlayer, vibrates in a repeating
 * pattern and starts a countdown of timeout seconds shown in a text view. A map fragment shows the
 * location stored in AlarmStore once onMapReady is called, while location updates go to a separate
 * listener. Everything started in onCreate is stopped in onDestroy: the timer, wake lock, player,
 * notification 22, vibration and location updates. onDestroy uses these fields directly, so
 * onCreate must have run to its end first.
 */
package de.fennenex;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager.LayoutParams;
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

import de.fennenex.helper.CallDialer;
import net.grandcentrix.tray.AppPreferences;

/**
 * Back presses are swallowed, so the screen closes only through the listener on the OK button or
 * other code that finishes it.
 */
@SuppressWarnings("WeakerAccess")
public class FallDetectionAlarmActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady and null until the map fragment delivers it.
     */
    GoogleMap map;
    /**
     * Kept so onDestroy can remove the listener; it is set to null there only when a location
     * permission is held.
     */
    private LocationManager locationManager; //Must be defined on class level
    private FallDetectionAlarmLocationListener locationListener;

    /**
     * Loaded once from AlarmStore in onCreate and read by onMapReady. It must be non-null by then,
     * because the marker and the camera both use its coordinates.
     */
    private Location lastLocation;  //Must be defined on class level
    /**
     * Becomes true only at the end of onMapReady.
     */
    Boolean mapReady = false;

    /**
     * Created in onCreate even when the ring volume is muted, so onDestroy always has a player to
     * release.
     */
    MediaPlayer alarmPlayer;
    CallDialer helper;
    /**
     * Started at the end of onCreate and cancelled in onDestroy.
     */
    private CountDownTimer countdownTimer;

    /**
     * Alarm countdown length in seconds as a decimal string, after the fallback to "60" is
     * applied.
     */
    public String timeout;
    /**
     * Assigned in onDestroy and used there to cancel notification 22.
     */
    static NotificationManager notificationManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Prevent from rotation due memory issues on low memory devices.
         */
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.v("GPSBG", "VoiceAlarmActivity: onCreate()");

        // The channel must exist before manager.notify below, because on Android 8.0 and later the
        // builder posts to channel id "default".
        this.createNotificationChannel(getBaseContext());


        /*
         * Read current Location from de.fennenex.helper
         */
        lastLocation = AlarmStore.lastLocation(this.getBaseContext());


        /*
         * Create the location listener
         */
        this.locationListener = new FallDetectionAlarmLocationListener(this);


        /*
         * Activate the GPS Provider
         */
        this.locationManager = (LocationManager)FallDetectionAlarmActivity.this.getSystemService(Context.LOCATION_SERVICE);

        final Criteria criteria = new Criteria();
        // Coarse accuracy widens which providers getBestProvider may return.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The minimum interval is 1000 ms and the minimum distance is 5 m. The updates are removed
            // in onDestroy. Without a permission or an enabled provider the alarm runs on the stored location.
            String provider = this.locationManager.getBestProvider(criteria, true);
            // getBestProvider with enabledOnly true returns null when no enabled provider fits the
            // criteria.
            if (provider != null) this.locationManager.requestLocationUpdates(provider, 1000, 5, locationListener);
        }

        /*
         * WakeUp the device, in case of black screen.
         */
        WakeLockManager.acquireWakeLock(this.getBaseContext());

        /*
         * Initialize the Layout needed an the unter elements
         */
        this.setContentView(R.layout.fall_alert);

        TextView countdownText = (TextView) findViewById(R.id.TextView02);
        // This view is handed to FallDetectionAlarmTimer below.
        countdownText.setText("TEST");

        // getMapAsync calls onMapReady later on the main thread, so the map cannot be used before
        // onCreate returns.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        /* Get timers for timeout call and get preference values */
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        /*
         * Max. Call timeout Preference
         */
        this.timeout = settings.getString(getString(R.string.pref_timeout), null);

        // The single | evaluates every comparison. equals on a null timeout returns false, and the
        // explicit null test catches that case. Values "0" to "4", an empty string or a missing
        // value become "60". Anything else, such as "30", is kept as it is and must be a decimal
        // integer for the parse at the timer.
        if ("1".equals(this.timeout) | "2".equals(this.timeout) | "3".equals(this.timeout) | "4".equals(this.timeout) | "".equals(this.timeout) | "0".equals(this.timeout) | (this.timeout == null))
            this.timeout = "60";


        // Used when no alarm sound preference is stored.
        String defaultAlarmSoundUri = Settings.System.DEFAULT_RINGTONE_URI.toString();
        Uri alarmSoundUri = Uri.parse(settings.getString(this.getBaseContext()
                .getString(R.string.pref_alarmsound), defaultAlarmSoundUri));

        // Tapping the notification reopens this activity. FLAG_UPDATE_CURRENT keeps one pending
        // intent for request code 0 and updates it on each alarm.
        Intent notificationIntent = new Intent(getBaseContext(),
                FallDetectionAlarmActivity.class);
        PendingIntent pendIntent = PendingIntent.getActivity(getBaseContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Durations in ms that alternate between off and on, starting with a 100 ms delay; the
        // direct vibration below uses the same values.
        long[] pattern = {100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200, 100, 200, 100, 200, 100, 1000};

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "default");

        // setOngoing(true) and setAutoCancel(false) keep the notification in place until onDestroy
        // cancels id 22.
        builder.setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_f)
                .setTicker(getBaseContext().getText(R.string.timer_fall_complete))
                .setContentTitle(getBaseContext().getString(R.string.timer_fall_complete))
                .setContentText(getBaseContext().getString(R.string.timer_fall_complete))
                .setSound(alarmSoundUri, AudioManager.STREAM_ALARM)
                .setLights(Color.RED, 500, 500)
                .setVibrate(pattern)
                .setContentIntent(pendIntent)
                .setOngoing(true)
                .setContentInfo("");

        // Id 22 must match the cancel in onDestroy.
        NotificationManager manager = (NotificationManager) getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Pass the Notification to the NotificationManager:
        manager.notify(22, builder.build());


        /* It's Alarm Time */

        /*
         * Play the alarm sound in a loop on an internal MediaPlayer unless the
         * ring volume is muted.
         */


        try {
            // Assigned before any step that can throw, so onDestroy still finds a player to
            // release when setDataSource fails.
            this.alarmPlayer = new MediaPlayer();
            this.alarmPlayer.setDataSource(this, alarmSoundUri);

            final AudioManager audioManager = (AudioManager) this.
                    getSystemService(Context.AUDIO_SERVICE);


            // Playback starts only when the ring volume is nonzero. A muted ring stream leaves the
            // player unprepared.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                // The stream type must be set before prepare. setLooping keeps the sound going
                // until onDestroy stops it.
                this.alarmPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                this.alarmPlayer.setLooping(true);
                this.alarmPlayer.prepare();
                this.alarmPlayer.start();
            }
        } catch (Exception ignored) {
        }


        /* ******************************* Vibrate **************************** */

        Vibrator v = (Vibrator) getBaseContext().getSystemService(
                Context.VIBRATOR_SERVICE);

        // Repeat index 0 loops the whole pattern from its start until v.cancel() in onDestroy.
        long[] vibpattern = {100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200, 100, 200, 100, 200, 100, 1000};
        v.vibrate(vibpattern, 0);


        // Example: timeout "60" gives 60000 ms with a tick every 1000 ms. The returned timer is
        // kept so onDestroy can cancel it.
        this.countdownTimer = new FallDetectionAlarmTimer(this, Long.parseLong(timeout) * 1000, 1000, countdownText).start();

        /*
         * Listener
         */
        Button okButton = (Button) findViewById(R.id.okbutton);
        okButton.setOnClickListener(new FinishOnClickListener(this));


    }


    /**
     * Override onBackPressed to prevent user from stopping the activity.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onDestroy() {

        this.countdownTimer.cancel();
        // Pairs with the acquireWakeLock calls in onCreate and onResume.
        WakeLockManager.releaseWakeLock();
        WakeLockManager.reenableKeyguard();

        //cancel playing sound
        if (this.alarmPlayer.isPlaying()) this.alarmPlayer.stop();
        // release frees the player whether or not it was ever prepared.
        this.alarmPlayer.release();

        /* Cancel the Notifications on exit */
        notificationManager = (NotificationManager) getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id 22 as the notify call in onCreate.
        notificationManager.cancel(22);


        /* Cancel the vibration on exit */
        Vibrator v = (Vibrator) getBaseContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        // Stops the repeating vibration started in onCreate.
        v.cancel();


        Intent serviceIntent = new Intent(getBaseContext(),
                LocationListener.class);
        stopService(serviceIntent);
        serviceIntent = new Intent(getBaseContext(),
                LocationManager.class);
        stopService(serviceIntent);
        serviceIntent = new Intent(getBaseContext(),
                LocationProvider.class);
        stopService(serviceIntent);


        // Uses the same permission test as the registration in onCreate, so updates are removed
        // under the same condition in which they may have been requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.locationManager.removeUpdates(this.locationListener);
            this.locationManager = null;
        }


        super.onDestroy();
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
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        boolean show_lockscreen_notification = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getBoolean(getBaseContext().getString(R.string.pref_wakescreen), true);


        // The window flags are added when the wake screen preference is on or unset. They let the
        // alarm show over the lock screen, dismiss the keyguard and switch the screen on.
        if (show_lockscreen_notification) {

            getWindow().addFlags(

                    // Set Window Flags
                    LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | LayoutParams.FLAG_DISMISS_KEYGUARD
                            | LayoutParams.FLAG_TURN_SCREEN_ON

            );

        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        /* Acquire the wake lock again */
        WakeLockManager.acquireWakeLock(this.getBaseContext());
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Called when the map is ready: shows a marker at the last known location
     * and moves the camera there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings mapSettings;
        mapSettings = map.getUiSettings();
        mapSettings.setZoomControlsEnabled(true);
        // The my-location layer is enabled only when a location permission is held.
        map.setMyLocationEnabled(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // clear removes any earlier markers before the single marker for lastLocation is added.
        map.clear();

        // Example: a latitude of 52.52 is printed as 52.5200, with four decimals and at least one
        // integer digit.
        DecimalFormat df = new DecimalFormat("#0.0000");
        String lat = df.format(lastLocation.getLatitude());
        String lng = df.format(lastLocation.getLongitude());

        MarkerOptions lastLocationMarkerOptions =
                new MarkerOptions()
                        .position(new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude()))
                        .title("Lat.: " + lat + " | Long: " + lng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
        map.addMarker(lastLocationMarkerOptions);

        // Zoom level 17 is street scale, and animateCamera moves there smoothly.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude()), 17.0f));
        this.mapReady = true;
    }

    /**
     * Writes the coordinates as floats under POINT_LATITUDE_KEY and POINT_LONGITUDE_KEY in the
     * tray app preferences, replacing any earlier values.
     */
    final void saveLocation(final float lat, final float lng) {

        final net.grandcentrix.tray.core.Preferences appPreferences =
                new AppPreferences(this.getBaseContext());

        appPreferences.put("POINT_LATITUDE_KEY", lat);
        appPreferences.put("POINT_LONGITUDE_KEY", lng);

    }

    /**
     * Before Android 8.0 there are no channels, so the method returns at once. Later calls with
     * the same id "default" do not create a second channel.
     */
    public void createNotificationChannel(Context context) {
// Android 8.0 requires notification channel set in advance
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // High importance lets the alarm notification appear as a heads-up with sound.
        NotificationChannel channel = new NotificationChannel("default",
                "Channel name",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Channel description");
        manager.createNotificationChannel(channel);
    }



}
