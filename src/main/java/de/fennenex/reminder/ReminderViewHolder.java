/*
 * Caches the three text views of a reminder row and registers itself as the row's click listener.
 * The setters fill the views from adapter data. A tap opens a dialog titled with the shown title:
 * OK passes the current layout position to ReminderDeleteListener, and Cancel has no listener, so
 * it only closes the dialog.
 */
package de.fennenex.reminder;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.fennenex.R;

/**
 * One reminder row. A tap asks whether to delete the reminder.
 */
class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final ReminderListAdapter adapter;
    String id;
    final TextView titleText;
    final TextView detailsText;
    final TextView locationText;

    ReminderViewHolder(ReminderListAdapter outer, View itemView, ReminderListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        titleText = itemView.findViewById(R.id.reminder_title);
        detailsText = itemView.findViewById(R.id.reminder_details);
        locationText = itemView.findViewById(R.id.reminder_location);
        // Registered once here, so a recycled holder keeps its listener and a rebind only changes
        // the view contents.
        itemView.setOnClickListener(this);
    }

    void setId(String id) {
        this.id = id;
    }

    void setTitle(String title) {
        titleText.setText(title);
    }

    void setDetails(String date, String time, String note) {
        // Date and time share the first line, separated by a space, and the note goes on a second
        // line.
        detailsText.setText(date + " " + time + "\n" + note);
    }

    void setLocation(String location) {
        locationText.setText(location);
    }

    @Override
    public void onClick(View v) {
        // getLayoutPosition is read when the dialog is built, so a list change before OK is
        // pressed does not change which row is deleted.
        new AlertDialog.Builder(adapter.activity)
                .setTitle(titleText.getText())
                .setMessage(R.string.reminder_delete_question)
                .setPositiveButton(R.string.alert_dialog_ok, new ReminderDeleteListener(adapter.activity, getLayoutPosition()))
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }
}
