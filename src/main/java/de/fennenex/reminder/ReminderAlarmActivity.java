/*
 * Shows a full-screen alarm for a due reminder. On creation it posts an ongoing notification,
 * loops the chosen ringtone, vibrates in a repeating pattern, starts a countdown and asks for a
 * map that is later centred on the stored location. Location updates are requested only when a
 * location permission is granted. The timer, player, notification 1, vibration, wake lock and
 * location updates started in onCreate are each stopped in onDestroy, so anything new started here
 * needs a matching release there.
 */
package de.fennenex.reminder;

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

import de.fennenex.R;
import de.fennenex.WakeLockManager;
import de.fennenex.AlarmStore;
import de.fennenex.helper.CallDialer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.text.DecimalFormat;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

public class ReminderAlarmActivity extends AppCompatActivity implements OnMapReadyCallback
{

    /**
     * Static, and assigned only in onDestroy, where it cancels notification 1.
     */
    static NotificationManager notificationManager;
    CallDialer helper;
    Vibrator vibrator;

    MediaPlayer mediaPlayer;
    CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds, kept as the text read from preferences after small or missing
     * values are replaced in onCreate.
     */
    public String timeout;
    private LocationManager locationManager;
    /**
     * Position drawn on the map, loaded from AlarmStore.lastLocation in onCreate.
     */
    private Location location;
    private GpsLocationListener locationListener;
    GoogleMap map;
    /**
     * Becomes true only after onMapReady has placed the marker and moved the camera.
     */
    Boolean mapReady = false;

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed portrait orientation keeps rotation from recreating the activity, which would
        // run this whole setup again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WakeLockManager.acquireWakeLock(getBaseContext());
        location = AlarmStore.lastLocation(getBaseContext());
        // On API 26+ the "default" channel must exist before the notify call below, or the
        // notification is not shown.
        createNotificationChannel(getBaseContext());

        location = AlarmStore.lastLocation(getBaseContext());
        locationListener = new GpsLocationListener(ReminderAlarmActivity.this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        // Coarse accuracy lets a network-based provider qualify, not only GPS.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // Without either location permission, or with no provider enabled, the alarm runs on the
        // stored location.
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // With enabledOnly true this returns null when no enabled provider fits, so no updates
            // are requested; otherwise updates come at most every 1000 ms or 5 m of movement.
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider != null) locationManager.requestLocationUpdates(provider, 1000, 5, locationListener);
        }

        Log.v("GPSBG", "TimerAlarmActivity: onCreate()");
        setContentView(R.layout.reminder_alert);
        TextView countdownText = findViewById(R.id.TextView02);
        countdownText.setText("TEST");
        Intent notificationIntent = new Intent(getBaseContext(), ReminderAlarmActivity.class);
        // FLAG_UPDATE_CURRENT reuses request code 0, so tapping the notification reopens this
        // activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String alarmRingtoneString;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String defaultRingtoneString = android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString();
        // Falls back to the system default ringtone URI when no alarm sound has been chosen.
        alarmRingtoneString = sharedPrefs.getString(getBaseContext().getString(R.string.pref_alarmsound), defaultRingtoneString);
        Uri alarmUri = Uri.parse(alarmRingtoneString);
        // The first value is a delay and the rest alternate on and off in milliseconds: nine
        // pulses, one cycle adding up to 4800 ms.
        long[] pattern = {100, 100, 200, 100, 200, 100, 200, 500, 200, 500, 200, 500, 200, 100, 200, 100, 200, 100, 1000};
            NotificationCompat.Builder notification =
                    new NotificationCompat.Builder(getBaseContext(), "default");
            // Not auto-cancelled and ongoing, so it stays up until cancel(1) in onDestroy.
            notification.setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_t)
                    .setTicker(getBaseContext().getText(R.string.timer_complete))
                    .setContentTitle(getBaseContext().getString(R.string.timer_complete))
                    .setContentText(getBaseContext().getString(R.string.timer_complete))
                    .setSound(alarmUri, AudioManager.STREAM_ALARM)
                    .setLights(Color.RED, 500, 500)
                    .setVibrate(pattern)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setContentInfo("");
        NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 must match the cancel(1) call in onDestroy.
        nm.notify(1, notification.build());

        // Any failure here (a bad URI or a failed prepare) is swallowed, so the alarm still goes
        // on with the notification and vibration.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, alarmUri);
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            // When the ring volume is zero the ringtone is not played at all; only vibration and
            // the notification remain.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                // Loops until onDestroy stops the player.
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            // do nothing
        }

        vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 0 restarts the pattern from its start, so vibration continues until
        // vibrator.cancel() in onDestroy.
        vibrator.vibrate(pattern, 0);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, once the map is ready; the map is not drawn before then.
        mapFragment.getMapAsync(this);

        timeout = sharedPrefs.getString(getString(R.string.pref_timeout), null);

        // Null, empty, "0" to "4" all become "60"; "90" stays "90" and runs the countdown for 90
        // seconds.
        if("1".equals(timeout) | "2".equals(timeout) | "3".equals(timeout) | "4".equals(timeout) | "".equals(timeout) | "0".equals(timeout) | timeout == null)
        {
            timeout = "60";
        }
        // For "90" this gives 90 * 1000 = 90000 ms with a tick every 1000 ms; text that is not a
        // whole number makes parseLong throw.
        long timeoutLong = Long.parseLong(timeout);
        countDownTimer = new AlarmCountDownTimer(this, timeoutLong * 1000, 1000, countdownText).start();



        final Button button = findViewById(R.id.okbutton);
        button.setOnClickListener(new OkButtonListener(this));


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("GPSBG", "TimerAlarmActivity: onPause()");
    }

    /**
     * Stores the coordinates as floats in Tray preferences under fixed keys, replacing any earlier
     * values.
     */
    final void savePoint(float latitude, float longitude)
    {
        Preferences preferences = new AppPreferences(getBaseContext());;
        preferences.put("POINT_LATITUDE_KEY", latitude);
        preferences.put("POINT_LONGITUDE_KEY", longitude);
    }


    /**
     * Registers the high-importance "default" channel; below API 26 it does nothing, as channels
     * do not exist there.
     */
    public void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager mNotificationManager =
                    (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", importance);
            notificationChannel.setDescription("Channel description");
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The wake-screen option is on unless it has been turned off, and then the alarm window
        // shows over the lock screen, turns the screen on and dismisses the keyguard.
        if (sharedPrefs.getBoolean(getBaseContext().getString(R.string.pref_wakescreen), true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Left empty so the back key does not close the alarm.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the wake lock again each time the activity comes back to the front.
        WakeLockManager.acquireWakeLock(getBaseContext());
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        // The player only started when the ring volume was non-zero, so stop is skipped unless it
        // is playing, while release always runs.
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.release();
        notificationManager = (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        vibrator.cancel();
        WakeLockManager.releaseWakeLock();
        WakeLockManager.reenableKeyguard();
        stopService(new Intent(getBaseContext(), LocationListener.class));
        stopService(new Intent(getBaseContext(), LocationManager.class));
        stopService(new Intent(getBaseContext(), LocationProvider.class));
        // Updates are removed under the same permission check that guarded their registration in
        // onCreate.
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        // My-location needs a location permission.
        map.setMyLocationEnabled((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
        map.clear();

        // Four decimals in the marker title, so a latitude of 52.123456 shows as "52.1235".
        DecimalFormat df = new DecimalFormat("#0.0000");
        String lati = df.format(location.getLatitude());
        String longi = df.format(location.getLongitude());
        map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                .title("Lat.: " + lati + " | Long: " + longi)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
        // Zoom level 17 shows a few streets around the marker.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));

        mapReady = true;
    }

}
