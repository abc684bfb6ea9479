/*
 * Reacts to the battery alarm switch on BatteryActivity. After checking for an SMS contact, it
 * stores the switch state under togglebtn_akku in tray preferences, starts or stops BatteryService
 * to match, and keeps the activity's toggleOn in step. A second check, using premium and
 * batteryThreshold, can force the switch off with a demo toast. Finally it compares the activity's
 * batteryLevel with alarmLevel and may raise the activity's alarm() at once.
 */
package de.fennenex;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;


import net.grandcentrix.tray.AppPreferences;

class BatteryToggleListener
        implements CompoundButton.OnCheckedChangeListener {
    final BatteryActivity batteryActivity;


    BatteryToggleListener(BatteryActivity activity) {
        this.batteryActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        AppPreferences preferences = new AppPreferences(this.batteryActivity.getBaseContext());
        boolean rc = AlarmStore.noSmsContact(this.batteryActivity
                .getBaseContext());
        // A true AlarmStore.noSmsContact forces the switch off and stores false, so BatteryService is not started.
        if (rc) {
            Toast.makeText(this.batteryActivity.getApplicationContext(),
                    R.string.please_select_smsnumber, Toast.LENGTH_LONG)
                    .show();
            preferences.put("togglebtn_akku", false);
            // setChecked(false) fires this listener again only if the switch was on; the nested
            // call takes this same branch.
            this.batteryActivity.alarmSwitch.setChecked(false);
            this.batteryActivity.toggleOn = false;
        } else {
            this.batteryActivity.premium = preferences.getBoolean("premium", false);

            // batteryThreshold is reset to 0 on every change, so the test below passes for any
            // alarmLevel of 0 or more.
            this.batteryActivity.batteryThreshold = 0;

            boolean merkePremium = this.batteryActivity.premium;

            if (this.batteryActivity.alarmLevel >= this.batteryActivity.batteryThreshold) {
                if (this.batteryActivity.alarmSwitch.isChecked()) {

                    // This is stored as true before startService, so BatteryServiceLevelReceiver
                    // finds togglebtn_akku on when the service reads it.
                    preferences.put("togglebtn_akku", true);

                    try {
                        Intent intent = new Intent(this.batteryActivity.getBaseContext(),
                                BatteryService.class);
                        // A failed start is only printed, and toggleOn below still takes the
                        // stored true.
                        this.batteryActivity.getBaseContext().startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    preferences.put("togglebtn_akku", false);
                    this.batteryActivity.stopService(new Intent(this.batteryActivity.getBaseContext(),
                            BatteryService.class));

                }
                // toggleOn is reread from preferences, so it matches whatever was just stored.
                this.batteryActivity.toggleOn = preferences.getBoolean("togglebtn_akku",
                        false);
            }
            // The non-short-circuit & evaluates all three parts; the demo path needs a non-premium
            // user and an alarmLevel from 0 up to just below batteryThreshold.
            if (!this.batteryActivity.premium &
                    (this.batteryActivity.alarmLevel < this.batteryActivity.batteryThreshold) & (this.batteryActivity.alarmLevel >= 0)) {
                Toast.makeText(this.batteryActivity.getApplicationContext(),
                        R.string.demo_battery, Toast.LENGTH_LONG).show();
                preferences.put("togglebtn_akku", false);
                this.batteryActivity.alarmSwitch.setChecked(false);
                this.batteryActivity.toggleOn = false;
                this.batteryActivity.stopService(new Intent(this.batteryActivity.getBaseContext(),
                        BatteryService.class));
            }
        }

        // The alarm fires right away only if the percent is below alarmLevel, the switch is on and
        // alarmLevel is not 0. For example, batteryLevel 12 with alarmLevel 20 fires it.
        int akkuPercent = this.batteryActivity.batteryLevel;
        if ((akkuPercent < this.batteryActivity.alarmLevel) & this.batteryActivity.toggleOn &
                (this.batteryActivity.alarmLevel != 0)) {
            try {

                rc = AlarmStore.noSmsContact(this.batteryActivity
                        .getBaseContext());
                if (rc) {
                    Toast.makeText(this.batteryActivity.getApplicationContext(),
                            R.string.please_select_smsnumber,
                            Toast.LENGTH_LONG).show();

                } else {
                    // alarmTriggered stops repeated switch changes from raising the alarm again
                    // while it stays true.
                    if (!this.batteryActivity.alarmTriggered) {
                        this.batteryActivity.alarm();
                    }
                }
            } catch (NullPointerException ex) {
                Toast.makeText(this.batteryActivity.getApplicationContext(),
                        "ERROR: Alarm", Toast.LENGTH_LONG).show();
            }
        }
    }
}
