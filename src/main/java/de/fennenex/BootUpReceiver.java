/*
 * On each broadcast it receives, it launches FenneNexActivity if the autostart preference is on.
 */
package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * BroadcastReceiver for {@link Intent#ACTION_BOOT_COMPLETED} events
 */
public class BootUpReceiver extends BroadcastReceiver {
	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// check if app should be started on boot
		final boolean autoStart = preferences.getBoolean(context.getString(R.string.pref_autostart), false);
		// Autostart defaults to false, so nothing is launched unless the user turned it on.
		if (autoStart) {
			Intent launchIntent = new Intent(context, FenneNexActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(launchIntent);
		}
	}
}
