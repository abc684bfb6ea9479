/*
 * Click listener that only finishes PanicAlarmActivityTimer.
 */
package de.fennenex;

import android.view.View;

class PanicAlarmCloseListener implements View.OnClickListener {
    final PanicAlarmActivityTimer activity;

    PanicAlarmCloseListener(PanicAlarmActivityTimer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
