/*
 * Clears the battery notification with ID 0 and stops any vibration. The NotificationManager is
 * looked up on the first call and kept in a static field, so later calls reuse it whatever context
 * they pass.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class BatteryNotificationHelper {
	private static NotificationManager notificationManager = null;

	public static void clearNotification(final Context context) {
		Log.v("GPSBG", "Notification cleared");
		if (BatteryNotificationHelper.notificationManager == null) {
			BatteryNotificationHelper.notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		BatteryNotificationHelper.notificationManager.cancel(0);

		final Vibrator v = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}

}
