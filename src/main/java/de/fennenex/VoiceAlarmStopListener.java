/*
 * OK button handler that only finishes the activity; VoiceAlarmActivity.onDestroy then does the
 * teardown.
 */
package de.fennenex;

import android.view.View;

class VoiceAlarmStopListener implements View.OnClickListener {
    final VoiceAlarmActivity activity;

    VoiceAlarmStopListener(VoiceAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
