/*
 * Click handler that resets the fragment's preferences through SettingsFragment.resetPreferences,
 * then returns true so the click counts as handled.
 */
package de.fennenex.sleeptimer;

import android.support.v7.preference.Preference;

final class PreferenceResetClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment owner;

    @Override
    public final boolean onPreferenceClick(Preference it) {
        SettingsFragment.resetPreferences(owner);
        return true;
    }

    PreferenceResetClickListener(SettingsFragment owner) {
        this.owner = owner;
    }
}
