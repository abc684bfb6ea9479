/*
 * Holds a single process-wide wake lock. Acquiring creates a full, screen-waking lock only when
 * none is held. Releasing drops the lock and clears the field so a later acquire builds a new one.
 */
package de.fennenex.sleeptimer;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {

	private static PowerManager.WakeLock wakeLock;

	public static void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public static void acquireWakeLock(Context context) {
		if (wakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "AlarmClock");
		wakeLock.acquire();
	}
}
