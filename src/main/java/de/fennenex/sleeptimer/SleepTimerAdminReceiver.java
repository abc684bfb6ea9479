/*
 * When the app loses its device-admin rights, this clears the turn-off-screen preference in the
 * default shared preferences, so that setting reads as off once the rights are gone.
 */
package de.fennenex.sleeptimer;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import de.fennenex.R;

public final class SleepTimerAdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onDisabled(Context context, Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.preference_turn_off_screen_key), false)
                .apply();
    }
}
