package de.fennenex.sleeptimer;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import de.fennenex.R;

/**
 * The sleep timer's settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.sleeptimer_preferences, rootKey);
        findPreference(getString(R.string.preference_turn_off_screen_key))
                .setOnPreferenceChangeListener(new DeviceAdminPreferenceListener(this));
        findPreference("reset").setOnPreferenceClickListener(new PreferenceResetClickListener(this));
    }

    /** Covers the timer screen it is shown over. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
    }

    /** Asks the user to make the app a device admin, so that the timer can turn the screen off. */
    void requestAdmin(ComponentName admin) {
        startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin));
    }

    /**
     * Puts the timer's own settings back to their defaults (the app's other settings live in the
     * same file and stay) and shows them again.
     */
    static void resetPreferences(SettingsFragment fragment) {
        PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit()
                .remove(fragment.getString(R.string.preference_turn_off_screen_key))
                .remove(fragment.getString(R.string.preference_extend_time_key))
                .apply();
        fragment.onCreatePreferences(null, null);
    }
}
