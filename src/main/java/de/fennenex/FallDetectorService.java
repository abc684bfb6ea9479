/*
 * Keeps accelerometer fall detection running in the background and launches the alarm screen.
 * onStartCommand registers one FallSensorListener with this service as its callback. When the
 * listener calls execute and the fall toggle preference is on, execute starts
 * FallDetectionAlarmActivity in a new task. A running flag in the tray preferences is set to true
 * in onCreate and to false in onDestroy. When the persistent notification preference is on, the
 * service runs in the foreground.
 */
package de.fennenex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import net.grandcentrix.tray.AppPreferences;

public class FallDetectorService extends Service implements ActionCallback {

    /**
     * Created once in onStartCommand. onDestroy unregisters it, so it must be set before the
     * service is destroyed.
     */
    FallSensorListener fallDetector;
    SensorManager sensorManager;
    /**
     * execute returns at once while this is false.
     */
    boolean alarmEnabled = true;


    @SuppressWarnings("SameReturnValue")
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public void execute() {

        if (!this.alarmEnabled) {
            return;
        }

        net.grandcentrix.tray.core.Preferences appPreferences = new AppPreferences(getBaseContext());

        // The toggle stored for the fall screen's switch gates every alarm, and a missing key
        // counts as off.
        if (appPreferences.getBoolean("togglebtn_onoff_fall", false)) {
            Log.d("FallDetector", "ALARM() Prozedur");
            WakeLockManager.acquireWakeLock(this.getBaseContext());

            // Start the alarm Activity after a fall was detected
            Intent alarmIntent = new Intent(FallDetectorService.this
                    .getBaseContext(), FallDetectionAlarmActivity.class);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            // SINGLE_TOP reuses the alarm screen when it is already on top instead of stacking a
            // second one.
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.getBaseContext().startActivity(alarmIntent);
            Log.d("Panic Service", "ALARM() Aufruf");

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before onStartCommand posts the foreground notification on
        // channel "default".
        this.createNotificationChannel(this.getBaseContext());

        net.grandcentrix.tray.core.Preferences appPreferences = new AppPreferences(getBaseContext());
        appPreferences.put("is_service_falldetection_running", true);

        Log.d("Reminder Service", "onCreate");
    }

    @Override
    public void onDestroy() {
        net.grandcentrix.tray.core.Preferences appPreferences = new AppPreferences(getBaseContext());
        appPreferences.put("is_service_falldetection_running", false);

        // Uses the sensor manager that onStartCommand stored on the listener.
        fallDetector.sensorManager.unregisterListener(this.fallDetector);

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("FallDEtector Service", "onStart");

        net.grandcentrix.tray.core.Preferences appPreferences = new AppPreferences(getBaseContext());
        // A missing key means the notification is shown.
        boolean show_persistent_notification = appPreferences.getBoolean("show_persistent_notification", true);

        // One listener per service, however often it is started.
        if (fallDetector == null) {

            this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

            fallDetector = new FallSensorListener(this.getApplicationContext());
            fallDetector.sensorManager = this.sensorManager;
            this.fallDetector.accelerometer = this.sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER);

            // SENSOR_DELAY_UI sets the sample rate. FallSensorListener counts spikes over its last
            // 50 samples, so the window's length in time depends on this rate.
            fallDetector.sensorManager.registerListener(fallDetector, fallDetector.accelerometer, SensorManager.SENSOR_DELAY_UI);

        /*
         * Callback about a detected fall
         */


            this.fallDetector.alarmCallback = this; // called when a fall is detected

            System.out.println("Fall detector initialized.");
        }

        if (show_persistent_notification) {

            Intent notificationIntent = new Intent(this.getBaseContext(), FallDetectionActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, notificationIntent, 0);

              Notification notification = new NotificationCompat.Builder(this, "default")
                    .setContentTitle(this.getResources()
                            .getString(R.string.app_name))
                    .setTicker(this.getResources()
                            .getString(R.string.app_name))
                    .setContentText(this.getText(R.string.falldetection_running))
                    .setSmallIcon(R.drawable.icon_f)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();

            // startForeground with id 5811 ties the service to the ongoing notification, which
            // makes it less likely to be killed.
            startForeground(5811, notification);

        }
        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again with a null intent. The null check on fallDetector keeps the
        // registration to a single listener.
        return Service.START_STICKY;
    }

    public void createNotificationChannel(Context context) {
        // Android 8.0 requires notification channel set in advance
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("default",
                "Channel name",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Channel description");
        manager.createNotificationChannel(channel);
    }
}
