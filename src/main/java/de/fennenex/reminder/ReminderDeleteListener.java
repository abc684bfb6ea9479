/*
 * Dialog OK-button listener that passes its list row to Remindly_Main_Activity.deleteReminder,
 * which maps the row through positions to a database entry.
 */
package de.fennenex.reminder;

import android.content.DialogInterface;

/**
 * Deletes the reminder of the confirmed row.
 */
class ReminderDeleteListener implements DialogInterface.OnClickListener {

    final Remindly_Main_Activity activity;
    /**
     * The layout position read when the dialog was built.
     */
    final int row;

    ReminderDeleteListener(Remindly_Main_Activity activity, int row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteReminder(row);
    }
}
