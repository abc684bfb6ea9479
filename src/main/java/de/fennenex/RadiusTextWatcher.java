/*
 * Handles edits of GPSMapActivity's radius field. After each change it parses the text into the
 * shared static radiusMeters and stores that value in Tray preferences under point_radius_key. It
 * then turns the radius alarm off, in the saved toggle state and on the switch in the options
 * menu.
 */
package de.fennenex;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Switch;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

class RadiusTextWatcher implements TextWatcher {

    final GPSMapActivity activity;

    RadiusTextWatcher(final GPSMapActivity activity) {
        this.activity = activity;
    }


    @Override
    public void afterTextChanged(final Editable s) {
        // Runs after every keystroke, so a partly typed value is parsed and stored as well.
        GPSMapActivity.radiusMeters = this.activity.parseRadiusText((EditText) this.activity.radiusText);

        final Preferences prefs = new AppPreferences(this.activity.getBaseContext());
        prefs.put("point_radius_key", GPSMapActivity.radiusMeters);

        this.activity.saveRadiusToggle(false);
        // optionsMenu must already be set or this line throws; the switch is looked up again on
        // every edit.
        this.activity.alarmSwitch = ((Switch) this.activity.optionsMenu.findItem(R.id.tb_map_alarm).getActionView().findViewById(R.id.onoffbutton_1));
        this.activity.alarmSwitch.setChecked(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //nothing to do
    }
}
