/*
 * Runs in the background and watches screen on and off broadcasts through a PanicPowerReceiver
 * that is registered in onCreate and removed in onDestroy. When started, it can move itself to the
 * foreground with a persistent notification on the "default" channel, depending on a stored
 * preference. It then asks the system to restart it after it is killed. The static alarm method
 * holds a wake lock, vibrates and brings up the alarm screen for a given service instance.
 */
package de.fennenex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import net.grandcentrix.tray.AppPreferences;

public class PanicService extends Service {

	// Listener
	private BroadcastReceiver screenReceiver;
	
	static int powerPressCount;
	
	static long lastPressTime;
	static long currentPressTime;
		 	 
	// Alarm Status
	boolean alarmActive = false;

	// Alarm procedure: trigger the alarm, vibrate and show the alarm screen
	static void alarm(PanicService service) {
		// alarmActive is true only while this method runs and is reset to false at the end.
		service.alarmActive = true;
		Log.d("Panic Service", "ALARM() Prozedur");
		WakeLockManager.acquireWakeLock(service.getBaseContext());
		Vibrator v = (Vibrator) service.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates off and on times in milliseconds, so it starts at once and gives
		// three 100 ms pulses separated by 100 ms pauses; -1 plays it once without repeating.
		long [] pattern = {0, 100, 100, 100, 100, 100};
		v.vibrate(pattern, -1);
		Intent alarmIntent = new Intent(service.getBaseContext(), PanicButtonAlarmActivity.class);
		// NEW_TASK is required because the activity is started from a service context, not an
		// activity, and SINGLE_TOP reuses the alarm screen if it is already on top.
		alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		service.getBaseContext().startActivity(alarmIntent);
		service.alarmActive = false;
	}
		
	@Override
	// Add the BroadcastReceiver for Power Button
	public void onCreate(){
		super.onCreate();		
		Log.d("Panic Service", "onCreate");
		// This guard keeps one instance from registering its receiver twice, which matters because
		// onDestroy unregisters exactly one receiver.
		if (screenReceiver==null){			
			Log.d("Panic Service", "registerReceiverPanicBtn");			
			IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_SCREEN_ON);
	        filter.addAction(Intent.ACTION_SCREEN_OFF);	      
	    	screenReceiver=new PanicPowerReceiver(this);
	    	registerReceiver(screenReceiver, filter);	   
		}	
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    	
	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
    // Start is only called when Intent is used in calling context
    public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Panic Service", "onStart");
		// The channel must exist before the notification below is posted, because on API 26+ a
		// notification for a missing channel id is not shown.
		createChannel(getBaseContext());

		AppPreferences prefs = new AppPreferences(this.getBaseContext());
		// Without a stored value, the persistent notification is on.
		boolean persistentNotification=prefs.getBoolean("show_persistent_notification", true);
		
		if (persistentNotification) {
			Intent notificationIntent = new Intent(getBaseContext(), PanicActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);
			Notification notification = new NotificationCompat.Builder(this, "default")
					.setContentTitle(getResources().getString(R.string.app_name))
					.setTicker(getResources().getString(R.string.app_name))
					.setContentText(getText(R.string.onoff_active))
					.setSmallIcon(R.drawable.icon_p)
					.setContentIntent(pendingIntent).setOngoing(true).build();
			// Only with the preference enabled does the service become a foreground service under
			// notification id 9997; otherwise it keeps running as a plain background service.
			startForeground(9997, notification);
		}

		// START_STICKY makes the system recreate the service after it is killed, which runs
		// onCreate and registers the receiver again.
		return Service.START_STICKY;
    }

	@RequiresApi(api = Build.VERSION_CODES.O)
	public void createChannel(Context context) {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// High importance lets posts on this channel, including the signal warnings that also
			// use the "default" id, appear as heads-up notifications.
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel("default", "Channel name", importance);
			channel.setDescription("Channel description");
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(
					Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	 // Remove the BroadcastReceiver for Power Button
	 public void onDestroy(){
	 super.onDestroy();
	 // This pairs with the registration in onCreate so the receiver does not outlive the service.
	 unregisterReceiver(screenReceiver);
	 }
		     
}
