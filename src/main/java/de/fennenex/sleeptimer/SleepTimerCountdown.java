/*
 * Counts down the sleep timer for SleepTimerService. Each tick stores the rounded remaining
 * minutes on the service, updates its notification and broadcasts the time left. On finish it
 * clears the tray flag is_service_timer_running, opens TimerAlarmActivity while holding a wake
 * lock, sets the minutes to zero, shows the finished notification and starts a SleepTimerFadeTask.
 */
package de.fennenex.sleeptimer;

import android.content.Intent;
import android.os.CountDownTimer;

import de.fennenex.R;

import java.text.MessageFormat;

import net.grandcentrix.tray.AppPreferences;

public final class SleepTimerCountdown extends CountDownTimer
{

    public void onFinish()
    {
        // The wake lock is held only while the activity is started and is released right after.
        WakeLockManager.acquireWakeLock(service);

        (new AppPreferences(service)).put("is_service_timer_running", false);
        Intent intent = new Intent(service, TimerAlarmActivity.class);
        // NEW_TASK is required when a Service starts an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        service.startActivity(intent);
        WakeLockManager.releaseWakeLock();

        service.setRemainingMinutes(0);
        SleepTimerService.getNotificationHelper(service).showNotification(SleepTimerService.getNotificationId(service), service.getString(R.string.notification_message_sleeptimer_finished));
        // The fade task is stored on the service first, then read back and executed with no
        // arguments.
        SleepTimerService.setVolumeTask(service, new SleepTimerFadeTask(this, service.getBaseContext()));
        if(SleepTimerService.getVolumeTask(service) != null)
            SleepTimerService.getVolumeTask(service).execute(new Void[0]);
    }

    public void onTick(long l)
    {
        // remaining time in whole minutes, rounded and clamped to the int range
        double minutes = l / 60D / 1000D;
        // Example: l = 90000 gives 1.5 minutes, which rounds to 2; l = 29999 gives about 0.49998,
        // which rounds to 0.
        if (Double.isNaN(minutes))
            throw new IllegalArgumentException("Cannot round NaN value.");
        service.setRemainingMinutes(minutes > Integer.MAX_VALUE ? Integer.MAX_VALUE : minutes < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(minutes));
        SleepTimerService.getNotificationHelper(service).showNotification(SleepTimerService.getNotificationId(service), MessageFormat.format(service.getString(R.string.notification_message_sleeptimer_update), new Object[] {
            Integer.valueOf(service.getRemainingMinutes())
        }));
        SleepTimerService.broadcastTimeLeft(service);
    }

    SleepTimerCountdown(SleepTimerService sleeptimerservice, long l, long l1, long l2)
    {
        // The superclass gets the second and third arguments as total length and tick interval,
        // both in milliseconds.
        super(l1, l2);
        service = sleeptimerservice;
    }

    final SleepTimerService service;

}
