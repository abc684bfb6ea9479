/*
 * Runs in the background and, when the show_persistent_notification preference allows it, keeps
 * itself in the foreground with an ongoing notification that opens the main screen. It records in
 * Tray preferences whether it is running: true once it is created and false when it is destroyed.
 */
package de.fennenex.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.fennenex.R;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;


public class ReminderService extends Service
{

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("Panic Service", "onStart");
        createNotificationChannel(getBaseContext());
        // Stays in the foreground only when this preference is true, which it is unless it has
        // been set false; otherwise it runs as a plain started service.
        if(new AppPreferences(getBaseContext()).getBoolean("show_persistent_notification", true))
        {
            Intent notificationIntent = new Intent(getBaseContext(), Remindly_Main_Activity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this, "default")
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setTicker(getResources().getString(R.string.app_name))
                    .setContentText(getText(R.string.timer_running))
                    .setSmallIcon(R.drawable.icon_t)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();

            // Id 9970 keeps this notification apart from the alarm notification that uses id 1.
            startForeground(9970, notification);
        }
        // START_STICKY asks the system to restart the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        final Preferences preferences = new AppPreferences(getBaseContext());
        // Lets other components read whether the service is running, through the shared Tray
        // preferences.
        preferences.put("is_service_reminder_running", true);
        Log.d("Reminder Service", "onCreate");
    }

    @Override
    public void onDestroy()
    {
        final Preferences preferences = new AppPreferences(getBaseContext());
        preferences.put("is_service_reminder_running", false);
        super.onDestroy();
    }


    /**
     * Same channel setup as in the alarm activity; creating a channel that already exists only
     * updates its name and description.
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

}
