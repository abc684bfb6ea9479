/*
 * Delayed task from SplashActivity that opens FenneNexActivity and finishes the splash, so back
 * from the main screen does not return to it.
 */
package de.fennenex;

import android.content.Intent;

class StartMainRunnable implements Runnable {

    final SplashActivity activity;

    StartMainRunnable(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A splash left with back before its time opens nothing.
        if (activity.isFinishing()) {
            return;
        }

        final Intent mainIntent = new Intent(activity, FenneNexActivity.class);

        this.activity.startActivity(mainIntent);
        this.activity.finish();
    }
}
