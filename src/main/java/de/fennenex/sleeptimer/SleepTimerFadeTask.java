/*
 * Volume fade tied to one countdown. When the inherited fade finishes, it reports to that
 * countdown's service through fadeFinished.
 */
package de.fennenex.sleeptimer;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("StaticFieldLeak")
public final class SleepTimerFadeTask extends VolumeFadeTask {
    final SleepTimerCountdown countdown;

    SleepTimerFadeTask(SleepTimerCountdown countdown, Context context) {
        super(context);
        this.countdown = countdown;
    }

    @Override
    protected void onFinished() {
        countdown.service.fadeFinished();
    }
}
