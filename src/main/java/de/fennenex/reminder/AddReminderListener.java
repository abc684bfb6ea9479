/*
 * Sends every tap on the add button to Remindly_Main_Activity.addReminder, which checks and stores
 * the form.
 */
package de.fennenex.reminder;

import android.view.View;

class AddReminderListener implements View.OnClickListener {

    final Remindly_Main_Activity activity;

    AddReminderListener(Remindly_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.addReminder();
    }
}
