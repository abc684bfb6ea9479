/*
 * Click handler that closes the SilentPanicAlarmActivity it was built with by calling its finish
 * on any click.
 */
package de.fennenex;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final SilentPanicAlarmActivity activity;

    FinishClickListener(final SilentPanicAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
