/*
 * Saves the checked state of the follow toggle in the app-wide Tray preferences under the key
 * togglebtn_follow, through a fresh preferences object built from GPSMapActivity's base context on
 * each change.
 */
package de.fennenex;

import android.widget.CompoundButton;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

class FollowToggleListener implements CompoundButton.OnCheckedChangeListener {


    final GPSMapActivity activity;

    FollowToggleListener(final GPSMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton followToggle, final boolean isChecked) {
        final Preferences prefs = new AppPreferences(this.activity.getBaseContext());
        // Reads the state from the button instead of the isChecked parameter; both hold the new
        // state when this callback runs.
        prefs.put("togglebtn_follow", followToggle.isChecked());
    }
}
