/*
 * Click listener that closes the FallDetectionAlarmActivity it was given by calling finish() on
 * it.
 */
package de.fennenex;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final FallDetectionAlarmActivity activity;

    FinishOnClickListener(FallDetectionAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
