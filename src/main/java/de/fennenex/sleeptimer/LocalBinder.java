/*
 * Binder handed to bound clients so they can reach the running SleepTimerService directly.
 */
package de.fennenex.sleeptimer;

import android.os.Binder;

public final class LocalBinder extends Binder {
    final SleepTimerService service;

    public LocalBinder(SleepTimerService service) {
        super();
        this.service = service;
    }
}
