/*
 * Holds one process-wide wake lock and keyguard lock in static fields. acquireWakeLock creates and
 * takes a lock only when none is held, and it disables the keyguard only when the wake-screen
 * preference is on. releaseWakeLock drops the lock and clears the field, so the next acquire makes
 * a new one. reenableKeyguard undoes the keyguard change.
 */
package de.fennenex;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class WakeLockManager {
	/** The wake lock instance. */
	public static PowerManager.WakeLock wakeLock = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	private static KeyguardManager keyguardManager = null;

	/**
	 * Acquire a wake lock for this class
	 */
	public static void acquireWakeLock(final Context context) {

		// A second acquire while a lock is held does nothing, so a single release frees it; calls
		// are not counted.
		if (wakeLock == null) {

			final PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);

			final SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(context);

			final String key = context.getString(R.string.pref_wakescreen);
			int wakeFlag = PowerManager.PARTIAL_WAKE_LOCK;

			// pref_wakescreen defaults to true, so with no stored value the screen is lit and the
			// keyguard dismissed; with false, only a partial lock keeps the CPU running.
			if (sharedPref.getBoolean(key, true)) {
				disableKeyguard(context);
				// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, instead of only
				// keeping it on if it was already lit.
				wakeFlag = PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP;
			}

			WakeLockManager.wakeLock = pm.newWakeLock(wakeFlag, "GPSBG");
			Log.v("GPSBG", "Wakelock acquired");
			WakeLockManager.wakeLock.acquire();
		}
	}

	/**
	 * Disable the device lock by disabling the lock screen
	 */
	public static void disableKeyguard(final Context context) {
		WakeLockManager.keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);

		// Only a locked device gets a KeyguardLock; otherwise keyguardLock stays as it was and
		// reenableKeyguard finds nothing new to undo.
		final boolean locked = WakeLockManager.keyguardManager
				.inKeyguardRestrictedInputMode();

		if (locked) {
			WakeLockManager.keyguardLock = WakeLockManager.keyguardManager
					.newKeyguardLock("GPSBG");
			WakeLockManager.keyguardLock.disableKeyguard();

			Log.v("GPSBG", "Keyguard disabled");
		}
	}

	/**
	 * Release the wake lock in order to release the CPU again
	 */
	public static void releaseWakeLock() {
		if (wakeLock != null) {
			Log.v("GPSBG", "Wakelock released");
			wakeLock.release();
			// Clearing the field lets acquireWakeLock create a fresh lock next time and makes a
			// repeated release do nothing.
			wakeLock = null;
		}
	}

	/**
	 * Re-enable the lock screen
	 */
	public static void reenableKeyguard() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			// Clearing the field makes a second reenableKeyguard call do nothing.
			keyguardLock = null;

			Log.v("GPSBG", "Keyguard reenabled");
		}
	}
}
