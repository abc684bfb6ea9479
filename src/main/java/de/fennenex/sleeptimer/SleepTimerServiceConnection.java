/*
 * Binds SleepTimerActivity to SleepTimerService. On connect it unwraps the LocalBinder, stores the
 * service and the bound flag on the activity, and only then calls onTimerServiceBound, so that
 * callback already sees the service. A disconnect only clears the bound flag and leaves the stored
 * service reference in place.
 */
package de.fennenex.sleeptimer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class SleepTimerServiceConnection implements ServiceConnection {
    final SleepTimerActivity activity;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        SleepTimerActivity.setTimerService(activity, binder.service);
        SleepTimerActivity.setBound(activity, true);
        SleepTimerActivity.onTimerServiceBound(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SleepTimerActivity.setBound(activity, false);
    }

    SleepTimerServiceConnection(SleepTimerActivity activity) {
        this.activity = activity;
    }
}
