/*
 * Full-screen alarm screen, held in portrait. On creation it starts location updates, takes a wake
 * lock, starts a ten-second PanicCountDownTimer, loads a map asynchronously and posts an ongoing
 * notification that reopens this screen. LocationUpdateListener writes each fix back through
 * savePoint. After onMapReady has drawn the last stored location and set mapReady, the listener
 * also redraws the marker. The OK button finishes the activity, and onDestroy undoes the setup:
 * timer, wake lock, keyguard, notification 33 and location updates.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import de.fennenex.helper.CallDialer;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

public class SilentPanicAlarmActivity extends AppCompatActivity implements OnMapReadyCallback {

    private LocationManager locationManager;
    private LocationUpdateListener locationListener;
    /**
     * Read from AlarmStore in onCreate and drawn in onMapReady, so it must be set before the map
     * arrives.
     */
    private Location lastLocation;
    CallDialer helper;
    /**
     * Assigned in onMapReady; LocationUpdateListener uses it only after mapReady turns true.
     */
    GoogleMap map;
    private CountDownTimer countDownTimer;
    /**
     * Timeout in seconds as text from the default preferences, replaced by "60" for the values
     * listed in onCreate.
     */
    public String timeout;
    /**
     * Boxed flag read by LocationUpdateListener; it becomes true at the end of onMapReady, and
     * nothing in this class sets it back.
     */
    Boolean mapReady = false;

    private static NotificationManager notificationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.v("GPSBG", "VoiceAlarmActivity: onCreate()" );

        // Loaded before updates start, so the map has a point to show before any fresh fix.
        lastLocation = AlarmStore.lastLocation(getBaseContext());
        this.locationListener = new LocationUpdateListener(this);
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
        // Either fine or coarse permission is enough; with neither, no updates are requested and
        // only the stored point is shown.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates come at most every 1000 ms and only after a move of 5 metres, from the best
            // enabled provider meeting medium accuracy; with none enabled the stored point is used.
            String provider = this.locationManager.getBestProvider(criteria,true);
            if (provider != null) this.locationManager.requestLocationUpdates(provider, 1000, 5, this.locationListener);
        }



        // Released in onDestroy; onResume requests it again each time the screen returns.
        WakeLockManager.acquireWakeLock(getBaseContext());

        setContentView(R.layout.silent_panic_alert);
        TextView countdownView = (TextView)findViewById(R.id.TextView02);
        // Starting label until the timer's first tick.
        countdownView.setText("10");

        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later on the main thread; until then mapReady stays false and fixes are
        // only saved.
        fragment.getMapAsync(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Null when the preference was never stored.
        timeout = prefs.getString(getString(R.string.pref_timeout), null);

        // Angabe der Zeit über Preferences, falls nicht über Preferences mitgegeben wird,
        // generelles "1Minute" Defaultzeit
        if ("1".equals(timeout) | "2".equals(timeout) | "3".equals(timeout) | "4".equals(timeout) | "".equals(timeout) | "0".equals(timeout) | (timeout == null)) {
            // Null, empty, "0" and "1" to "4" all end here; for example "3" becomes "60", while
            // "90" is kept.
            timeout = "60";
        }



        Intent i = new Intent(getBaseContext(), SilentPanicAlarmActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent, so a tap on
        // the notification reopens this activity.
        PendingIntent pending = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(getBaseContext(), "default");
        // Ongoing and not auto-cancelled, so the notification stays until onDestroy cancels it.
        nb.setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_p)
                .setTicker(getBaseContext().getText(R.string.timer_panic_complete))
                .setContentTitle(getBaseContext().getString(R.string.timer_panic_complete))
                .setContentText(getBaseContext().getString(R.string.timer_panic_complete))
                .setContentIntent(pending)
                .setOngoing(true)
                .setContentInfo("");
        NotificationManager mgr = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 33 must match the cancel call in onDestroy.
        mgr.notify(33, nb.build());



        // Ten seconds, ticking once per second, with the label countdownView passed in; cancelled in
        // onDestroy.
        countDownTimer = new PanicCountDownTimer(this,10 * 1000,1000, countdownView).start();


        //Alarm schlafen legen
        Button button = (Button)findViewById(R.id.okbutton);
        // The button is the only way out, because onBackPressed does nothing.
        button.setOnClickListener(new FinishClickListener(this));
    }

    // Stores the given position as the current point.
    final void savePoint(final float latitude, final float longitude) {
        final Preferences prefs = new AppPreferences(getBaseContext());
        // Stored as floats, which keep about seven significant digits of each coordinate.
        prefs.put("POINT_LATITUDE_KEY", latitude);
        prefs.put("POINT_LONGITUDE_KEY", longitude);
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


        // Defaults to true when the wakescreen preference is unset, so the alarm shows over the
        // lock screen unless the user turns this off.
        if(prefs.getBoolean(getBaseContext().getString(R.string.pref_wakescreen), true))
        {
            Window window = getWindow();
            // Together these flags show the window above the keyguard, dismiss the keyguard and
            // switch the display on.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    @Override
    public void onBackPressed() {
        // Disable the back button
    }

    @Override
    protected void onDestroy() {
        // countDownTimer is created in onCreate, so this relies on onCreate having completed.
        countDownTimer.cancel();

        WakeLockManager.releaseWakeLock();
        WakeLockManager.reenableKeyguard();


        notificationManager = (NotificationManager) getBaseContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(33);

        stopService(new Intent(getBaseContext(), android.location.LocationListener.class));
        stopService(new Intent(getBaseContext(), android.location.LocationManager.class));
        stopService(new Intent(getBaseContext(), android.location.LocationProvider.class));
        // Same permission test as in onCreate, so updates are removed only where they could have
        // been requested.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(locationListener);
            locationManager= null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

            // Also runs right after onCreate, so the lock is requested on every return to the
            // foreground.
            WakeLockManager.acquireWakeLock(getBaseContext());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.map.getUiSettings().setZoomControlsEnabled(true);


        // The my-location layer is enabled only with a granted location permission; the maps
        // library throws without one.
        this.map.setMyLocationEnabled(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Drops any earlier marker, so only the stored point shows.
        this.map.clear();

        final DecimalFormat df = new DecimalFormat("#0.0000");
        final String lat = df.format(lastLocation.getLatitude());
        final String lon = df.format(lastLocation.getLongitude());

        MarkerOptions mo = new MarkerOptions().position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        this.map.addMarker(mo.title("Lat.: " + lat + " | Long: " + lon).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));


        // Zoom 17 matches LocationUpdateListener, so live fixes keep the same scale.
        this.map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17));
        // Set last, so LocationUpdateListener redraws only after the map and the first marker are
        // in place.
        mapReady = true;
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

}
