package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ClearAllReceiver extends BroadcastReceiver {

	public ClearAllReceiver() {
	}

	/*Benachrichtigung entfernen, Keyguard wieder aktivieren und Wakelock freigeben.
   */
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("GPSBG", "ClearAllReceiver: onReceive()");
		BatteryNotificationHelper.clearNotification(context);
		// Keyguard wieder aktivieren
		WakeLockManager.reenableKeyguard();
		// WakeLock deaktivieren
		WakeLockManager.releaseWakeLock();
	}
}
