package de.fennenex.sleeptimer;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The sleep timer's settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /** Asks the user to make the app a device admin, so that the timer can turn the screen off. */
    void requestAdmin(ComponentName admin) {
        startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin));
    }

    static void resetPreferences(SettingsFragment fragment) {
    }
}
