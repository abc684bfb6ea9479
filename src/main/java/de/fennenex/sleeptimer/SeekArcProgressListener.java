/*
 * Copies the seek arc's progress into the activity's progress text view on every change, whether
 * or not the user made it. The value is formatted with the progress_text string resource. Touch
 * start and stop are ignored.
 */
package de.fennenex.sleeptimer;

import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import de.fennenex.R;

import java.util.Arrays;

public final class SeekArcProgressListener implements SeekArc.OnSeekArcChangeListener {
    final SleepTimerActivity activity;

    public void onStartTrackingTouch(SeekArc seekArc) {
    }

    public void onStopTrackingTouch(SeekArc seekArc) {
    }

    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        TextView progressView = SleepTimerActivity.getProgressTextView(this.activity);
        String format = this.activity.getString(R.string.progress_text);
        Object[] formatArgs = new Object[]{progress};
        String text = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
        progressView.setText(text);
    }

    SeekArcProgressListener(SleepTimerActivity activity) {
        this.activity = activity;
    }
}
