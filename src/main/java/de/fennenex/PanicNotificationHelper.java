/*
 * Clears the panic notification with ID 5 and stops vibration. The NotificationManager is looked
 * up once and cached in a static field, so later calls reuse it regardless of the context passed.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class PanicNotificationHelper {
	private static NotificationManager notificationManager = null;

	public static void clearNotification(final Context context) {
		Log.v("GPSBG", "Notification cleared");
		if (PanicNotificationHelper.notificationManager == null) {
			PanicNotificationHelper.notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		PanicNotificationHelper.notificationManager.cancel(5);

		final Vibrator v = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}

}
