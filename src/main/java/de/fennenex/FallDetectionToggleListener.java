/*
 * Handles the fall detection switch in FallDetectionActivity. With no SMS contact, it shows a
 * hint, stores false under togglebtn_onoff_fall, and turns off both the switch and the activity's
 * fallEnabled flag. Otherwise it stores the switch state under that key and starts or stops
 * FallDetectorService to match. A NullPointerException anywhere in this path ends in an error
 * toast.
 */
package de.fennenex;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

class FallDetectionToggleListener implements CompoundButton.OnCheckedChangeListener {
    final FallDetectionActivity activity;

    FallDetectionToggleListener(FallDetectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //Prüft ob alle notwendigen Einstellungen getroffen wurden
        try {

            //Erzeugt ein Einstellungsobjekt mit dem man den Wert des ToggleButtons speichern kann
            Preferences prefs = new AppPreferences(activity.getBaseContext());

            // The contact check comes before the switch state is read, so switching on without a
            // contact is undone at once.
            if (AlarmStore.noSmsContact(activity.getBaseContext())) {
                Toast.makeText(activity.getApplicationContext(), R.string.please_select_smsnumber, Toast.LENGTH_LONG).show();

                prefs.put("togglebtn_onoff_fall", false);

                activity.fallSwitch.setChecked(false);
                activity.fallEnabled = false;

            } else {
                final Intent intent = new Intent(activity.getBaseContext(), FallDetectorService.class);

                // Each branch writes the preference before it starts or stops the service.
                if (activity.fallSwitch.isChecked() == true) {
                    //Den Wert des ToggleButtons in den Einstellungen speichern
                    prefs.put("togglebtn_onoff_fall", true);

                    activity.getBaseContext().startService(intent);

                } else {
                    //Den Wert des ToggleButtons in den Einstellungen speichern
                    prefs.put("togglebtn_onoff_fall", false);

                    activity.stopService(new Intent(activity.getBaseContext(), FallDetectorService.class));
                }
            }
        } catch (NullPointerException e) {
            Toast.makeText(activity.getApplicationContext(), "ERROR: open Dialog", Toast.LENGTH_LONG).show();
        }
    }
}
