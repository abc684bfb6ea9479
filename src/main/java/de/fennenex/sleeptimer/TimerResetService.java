/*
 * Service that watches the accelerometer and, when a shake is fast enough, runs a
 * MovementResetTask on a new thread. onCreate registers the sensor listener and onDestroy
 * unregisters it. onStartCommand can promote the service to the foreground with a persistent
 * notification, and it restarts the cooldown clock. The first qualifying shake always triggers a
 * reset; later shakes also need the cooldown from the pref_timeou_treset preference to have passed
 * since the last reset. It returns START_STICKY so the system recreates it after a kill, and it
 * offers no binding.
 */
package de.fennenex.sleeptimer;


import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.fennenex.R;

import java.util.Timer;

import net.grandcentrix.tray.AppPreferences;

public class TimerResetService extends Service implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Elapsed-realtime stamp of the last reset or start command; the cooldown is measured from it.
     */
    private long lastResetTime = SystemClock.elapsedRealtime();
    /**
     * Previous sample; all three start at zero, so the first accepted sample is compared against
     * zero.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Used when no reset_sensitivity is stored; a higher value needs a harder shake.
     */
    private static float defaultSensitivity = 700.0f;
    
    float sensitivity;
    /**
     * Wall-clock milliseconds of the last accepted sample. Starting at 0 means the first event
     * always passes the 100 ms check.
     */
    public long lastUpdateTime;
    /**
     * Stays true until the first reset, so that reset can skip the cooldown.
     */
    boolean canReset;

    Timer timer = new Timer();

    public TimerResetService() {
    	lastUpdateTime = 0;
    	canReset = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MFTimer Service", "onCreate");

        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TimerResetService", "onStart");
        AppPreferences prefs = new AppPreferences(this.getBaseContext());
        
        // Shows the notification when the preference is missing.
        if (prefs.getBoolean("show_persistent_notification", true)) {

            Intent notificationIntent = new Intent(this.getBaseContext(), SleepTimerActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, notificationIntent, 0);

            Notification notification =
                    new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setTicker(getResources().getString(R.string.app_name))
                    .setContentText(getText(R.string.toast_timer_reset))
                    .setSmallIcon(R.drawable.icon_t)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();
            // Id 5780 identifies the foreground notification for as long as the service runs in
            // the foreground.
            startForeground(5780, notification);
        }
        
        lastResetTime = SystemClock.elapsedRealtime();

        return START_STICKY;
    }

    public void triggerReset() {
        // Each trigger starts its own thread; only the cooldown in onSensorChanged spaces these
        // triggers apart.
        Thread thread = new Thread(new MovementResetTask(this));
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }
    
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            
            final AppPreferences settings = new AppPreferences(this.getBaseContext());
            // The sensitivity is read on every sensor event, so a changed setting takes effect at
            // once.
            sensitivity = settings.getFloat("reset_sensitivity", TimerResetService.defaultSensitivity);
        
            long currentTime = System.currentTimeMillis();
            // Samples less than 100 ms after the last accepted one are dropped and do not update
            // the stored values.
            if (currentTime - lastUpdateTime > 100) {
                long timeDifference = currentTime - lastUpdateTime;
                lastUpdateTime = currentTime;
                // Shake speed: change of the summed acceleration per elapsed time
                double speed = Math.abs(x + y + z
                        - lastX - lastY - lastZ)
                        / timeDifference * 10000;
                // For example, axis sums of 9.8 and then 15.8 over 200 ms give 6.0 / 200 * 10000 =
                // 300, which is below the default of 700, so nothing happens.
                if (speed > sensitivity) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    String timeoutPref =
                            prefs.getString("pref_timeou_treset", "10");
                    // The default "10" gives a 10000 ms cooldown. A non-numeric value throws
                    // NumberFormatException.
                    final long timeout = Long.valueOf(timeoutPref) * 1000;
                    // canReset lets the first shake through; after that, only an expired cooldown
                    // allows a reset.
                    if (canReset || SystemClock.elapsedRealtime() - lastResetTime > timeout) {
                        canReset = false;
                        lastResetTime = SystemClock.elapsedRealtime();
                        triggerReset();
                    }
                }
                // The stored values are updated after every accepted sample, whether or not it
                // triggered a reset.
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
