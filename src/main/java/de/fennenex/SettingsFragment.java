/*
 * Shows the preference screen from R.xml.preferences and listens to the default shared preferences
 * while resumed. On any change it copies the whole set of listed settings into the tray
 * AppPreferences that the rest of the app reads. A change to the lockscreen user info key also
 * shows a hint and opens the system notification settings for this app. The listener is registered
 * in onResume and removed in onPause, so edits made while the fragment is paused are copied only
 * at the next change.
 */
package de.fennenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Objects;

import net.grandcentrix.tray.AppPreferences;

@SuppressWarnings("WeakerAccess")
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the fragment holds no listener while it is
        // not visible.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    /**
     * key names the changed preference, but the copying below runs for every key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        /* Handle Preference for Show Notification on Lockscreen */
        if (Objects.equals(key, getString(R.string.pref_show_lockscreen_userinfo))) {

            // Show a hint on how to set up the notification.
            Toast.makeText(
                    getActivity().getApplicationContext(),
                    getString(R.string.notification_setup_text),
                    Toast.LENGTH_LONG).show();


            // System settings is required to configure Android 8.0 notifications.
            Intent settings = new Intent();
            // This string equals Settings.ACTION_APP_NOTIFICATION_SETTINGS.
            settings.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

            // Settings on Android 5.0 to 7.1 identify the app by the app_package and app_uid
            // extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.putExtra("app_package", getContext().getPackageName());
                settings.putExtra("app_uid", getContext().getApplicationInfo().uid);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Android 8.0 and later read the package from this extra, which is the value of
                // Settings.EXTRA_APP_PACKAGE. Both sets of extras are added, so one intent serves
                // each version.
                settings.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
            }

            // Start System Settings to make it easy to find enable notifications.
            startActivity(settings);

        }



        /*
         * Read Values from default Shared Preferences and store them as App Preferences
         * (entire application)
         */

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each key below is copied on every change, not only the one named by key, so the app
        // preferences match the whole screen after any edit. The defaults given apply when a key
        // has never been set.
        net.grandcentrix.tray.core.Preferences appPreferences = new AppPreferences(getActivity());

        // readPref->writePref GPS
        boolean warning_gps = defaultSharedPreferences.getBoolean(getString(R.string.pref_warning_GPS), true);
        // The keys come from string resources, so both stores use the same name for each setting.
        appPreferences.put(getString(R.string.pref_warning_GPS), warning_gps);

        // readPref->writePref network
        boolean warningSignalStrength = defaultSharedPreferences.getBoolean(getString(R.string.pref_warning_signalstrength), true);
        appPreferences.put(getString(R.string.pref_warning_signalstrength), warningSignalStrength);

        // readPref->writePref persistent notification
        boolean showPersistentNotification = defaultSharedPreferences.getBoolean(getString(R.string.pref_show_persistent_notification), true);
        appPreferences.put(getString(R.string.pref_show_persistent_notification), showPersistentNotification);

        // readPref -> writePref lockscreen notification display on/off
        boolean showLockscreenNotification = defaultSharedPreferences.getBoolean(getString(R.string.pref_show_lockscreen_userinfo), true);
        appPreferences.put(getString(R.string.pref_show_lockscreen_userinfo), showLockscreenNotification);

        // readPref->writePref lockscreen notification owner
        String lockscreenNotificationOwner = defaultSharedPreferences.getString(getString(R.string.pref_key_userinfo_owner), getString(R.string.pref_userinfo_owner_default));
        // The string defaults for the user info come from resources, so an unset field copies its
        // resource text rather than null.
        appPreferences.put(getString(R.string.pref_key_userinfo_owner), lockscreenNotificationOwner);

        // readPref->writePref lockscreen notification medical
        String lockscreenNotificationMedical = defaultSharedPreferences.getString(getString(R.string.pref_key_userinfo_medical), getString(R.string.pref_userinfo_medical_default));
        appPreferences.put(getString(R.string.pref_key_userinfo_medical), lockscreenNotificationMedical);

        // readPref->writePref lockscreen notification medicine
        String lockscreenNotificationMed = defaultSharedPreferences.getString(getString(R.string.pref_key_userinfo_medicine), getString(R.string.pref_userinfo_medicine_default));
        appPreferences.put(getString(R.string.pref_key_userinfo_medicine), lockscreenNotificationMed);

        // readPref->writePref lockscreen notification emcontact name
        String lockscreenNotificationEmname = defaultSharedPreferences.getString(getString(R.string.pref_key_userinfo_emcontact_name), getString(R.string.pref_userinfo_emcontact_name_default));
        appPreferences.put(getString(R.string.pref_key_userinfo_emcontact_name), lockscreenNotificationEmname);

        // readPref->writePref lockscreen notification emcontact tel
        String lockscreenNotificationEmtel = defaultSharedPreferences.getString(getString(R.string.pref_key_userinfo_emcontact_tel), getString(R.string.pref_userinfo_emcontact_tel_default));
        appPreferences.put(getString(R.string.pref_key_userinfo_emcontact_tel), lockscreenNotificationEmtel);

        // readPref->writePref warning reset
        boolean warning_reset = defaultSharedPreferences.getBoolean(getString(R.string.pref_warning_reset), true);
        appPreferences.put(getString(R.string.pref_warning_reset), warning_reset);

        // readPref->writePref Timeout Reset
        String timeoutreset = defaultSharedPreferences.getString(getString(R.string.pref_timeou_treset), "10");
        // Kept as a string with the default "10"; no number parsing happens here.
        appPreferences.put(getString(R.string.pref_timeou_treset), timeoutreset);

        // readPref->writePref Panic Activation by five times powerbutton
        boolean fiveTimesPowerButton = defaultSharedPreferences.getBoolean(getString(R.string.pref_5timespowerbutton), false);
        // Defaults to off, unlike the warning flags, which default to on.
        appPreferences.put(getString(R.string.pref_5timespowerbutton), fiveTimesPowerButton);

        // readPref->writePref warning prealarm
        boolean warning_prealarm = defaultSharedPreferences.getBoolean(getString(R.string.pref_warning_prealarm), true);
        // Last entry. A new setting needs its own read and put here to reach the app preferences.
        appPreferences.put(getString(R.string.pref_warning_prealarm), warning_prealarm);

    }
}
