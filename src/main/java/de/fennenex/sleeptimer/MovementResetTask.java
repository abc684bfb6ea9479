/*
 * Runnable for TimerResetService that acts only when the tray preference "movementreset" is true,
 * with false as its default. It then sends the reset-timer action to SleepTimerService through a
 * PendingIntent and, if the reset-warning preference is true (default true), vibrates once
 * briefly. If the PendingIntent was cancelled, the stack trace is printed and no vibration
 * happens.
 */
package de.fennenex.sleeptimer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import de.fennenex.R;

import net.grandcentrix.tray.AppPreferences;

class MovementResetTask
    implements Runnable
{

    public void run()
    {
        // if movement reset is enabled, send time-reset intent to running SleepTimerService
        AppPreferences appPreferences = new AppPreferences(service.getBaseContext());
        if (appPreferences.getBoolean("movementreset", false))
        {
            Intent serviceIntent = new Intent(service.getBaseContext(), SleepTimerService.class);
            serviceIntent.setAction(SleepTimerService.ACTION_RESET_TIMER);

            // Request code 1 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
            // replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getService(service.getBaseContext(), 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try
            {
                pendingIntent.send();
                Vibrator vibrator = (Vibrator)service.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
                // No delay, 100 ms on, 100 ms off; repeat index -1 plays the pattern once.
                long pattern[] = {
                        0L, 100L, 100L
                };

                if (appPreferences.getBoolean(service.getBaseContext().getString(R.string.pref_warning_reset), true))
                        vibrator.vibrate(pattern, -1);
            }
            catch (PendingIntent.CanceledException e)
            {
                e.printStackTrace();
            }
        }

    }

    final TimerResetService service;

    MovementResetTask(TimerResetService service)
    {
        this.service = service;
    }
}
