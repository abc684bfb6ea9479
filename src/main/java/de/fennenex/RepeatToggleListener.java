/*
 * Saves the checked state of the repeat toggle in the app-wide Tray preferences under the key
 * togglebtn_repeat, writing once per change through a fresh preferences object built from
 * GPSMapActivity's base context.
 */
package de.fennenex;

import android.widget.CompoundButton;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

class RepeatToggleListener implements CompoundButton.OnCheckedChangeListener {

    final GPSMapActivity activity;

    RepeatToggleListener(final GPSMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton repeatToggle, final boolean isChecked) {
        final Preferences prefs = new AppPreferences(this.activity.getBaseContext());
        prefs.put("togglebtn_repeat", repeatToggle.isChecked());
    }
}
