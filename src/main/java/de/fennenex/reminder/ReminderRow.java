/*
 * Mutable holder for one row's text fields and the adapter that made it. Unlike ReminderEntry it
 * has no subtitle or position, and its fields can be reassigned.
 */
package de.fennenex.reminder;

/**
 * One row of the reminder list as ReminderListAdapter binds it.
 */
class ReminderRow {

    final ReminderListAdapter adapter;
    String id;
    String title;
    String date;
    String time;
    String note;
    String location;

    ReminderRow(ReminderListAdapter adapter, String id, String title, String date, String time,
                String note, String location) {
        this.adapter = adapter;
        this.id = id;
        this.title = title;
        this.date = date;
        this.time = time;
        this.note = note;
        this.location = location;
    }
}
