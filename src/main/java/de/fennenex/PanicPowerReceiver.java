/*
 * Counts screen-off and screen-on broadcasts as power-button presses and starts the panic alarm
 * once enough arrive close together. The count and timestamps are static fields of PanicService,
 * so they carry over between broadcasts. An event more than three whole seconds after the previous
 * one restarts the count. SCREEN_OFF and SCREEN_ON each add a press, while USER_PRESENT only
 * re-checks the count. Reaching 3 presses, or 5 when "pref_5timespowerbutton" is set, resets the
 * count and calls PanicService.alarm if "togglebtn_onoff" is on and no alarm is active.
 */
package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import net.grandcentrix.tray.AppPreferences;

class PanicPowerReceiver extends BroadcastReceiver {
    final PanicService service;

    PanicPowerReceiver(PanicService service) {
        this.service = service;
    }

    /*Bildschirm geht an oder aus. Verarbeiten der Prioritären Reihenfolge.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Integer division truncates to whole seconds, so the allowed gap is 3 to just under 4 s:
        // 100.0 s then 103.9 s gives 100 and 103 and keeps counting, while 100.9 s then 104.0 s
        // gives 100 and 104 and resets.
        PanicService.currentPressTime = System.currentTimeMillis() / 1000;
        if (PanicService.currentPressTime > PanicService.lastPressTime + 3) {
            PanicService.powerPressCount = 0;
        }
        // Updated for every action, USER_PRESENT included, so that event also moves the window
        // forward.
        PanicService.lastPressTime = PanicService.currentPressTime;

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            PanicService.powerPressCount++;
            AppPreferences settings = new AppPreferences(service.getBaseContext());
            boolean fiveTimes = settings.getBoolean("pref_5timespowerbutton", false);
            // With the default of 3, presses at 100, 101 and 102 s give counts 1, 2 and 3, and the
            // third one triggers.
            int triggerTimes = fiveTimes ? 5 : 3;
            Toast.makeText(context, service.getResources().getString(R.string.toast_Powerbutton) + " " + PanicService.powerPressCount + " (" + triggerTimes + ")", Toast.LENGTH_SHORT).show();
            if (PanicService.powerPressCount < triggerTimes) {
                return;
            }
            // The reset comes before the enabled check, so reaching the threshold with panic
            // switched off still starts counting again from zero.
            PanicService.powerPressCount = 0;
            boolean panicEnabled = settings.getBoolean("togglebtn_onoff", false);
            if (!panicEnabled) {
                return;
            }
            //Wenn nicht schon in einem alarm...
            //Ausführung zeitliche Begrenzung
            if (!service.alarmActive) {

                // Runs only when no alarm is already active, so repeated triggers do not start a
                // second one.
                PanicService.alarm(service);
                Log.d("Panic Service", "ALARM() Aufruf");
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Screen-on counts exactly like screen-off, so turning the screen off and on again
            // adds two presses.
            PanicService.powerPressCount++;
            AppPreferences settings = new AppPreferences(service.getBaseContext());
            boolean fiveTimes = settings.getBoolean("pref_5timespowerbutton", false);
            int triggerTimes = fiveTimes ? 5 : 3;
            Toast.makeText(context, service.getResources().getString(R.string.toast_Powerbutton) + " " + PanicService.powerPressCount + " (" + triggerTimes + ")", Toast.LENGTH_SHORT).show();
            if (PanicService.powerPressCount < triggerTimes) {
                return;
            }
            PanicService.powerPressCount = 0;
            boolean panicEnabled = settings.getBoolean("togglebtn_onoff", false);
            if (!panicEnabled) {
                return;
            }
            //Wenn nicht schon in einem alarm...
            //Ausführung zeitliche Begrenzung
            if (!service.alarmActive) {

                PanicService.alarm(service);
                Log.d("Panic Service", "ALARM() Aufruf");
            }
        }
        //User Present nr. 3
        else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            AppPreferences settings = new AppPreferences(service.getBaseContext());
            boolean fiveTimes = settings.getBoolean("pref_5timespowerbutton", false);
            int triggerTimes = fiveTimes ? 5 : 3;
            Toast.makeText(context, service.getResources().getString(R.string.toast_Powerbutton) + " " + PanicService.powerPressCount + " (" + triggerTimes + ")", Toast.LENGTH_SHORT).show();
            // USER_PRESENT adds no press; it only shows the current count and re-runs the
            // threshold check.
            if (PanicService.powerPressCount < triggerTimes) {
                return;
            }
            PanicService.powerPressCount = 0;
            boolean panicEnabled = settings.getBoolean("togglebtn_onoff", false);
            if (!panicEnabled) {
                return;
            }
            //Alarm Status
            //Wenn nicht schon in einem alarm...
            //Ausführung zeitliche Begrenzung
            if (!service.alarmActive) {

                PanicService.alarm(service);
                Log.d("Panic Service", "ALARM() Aufruf");
            }
        }
    }
}
