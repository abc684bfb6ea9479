/*
 * Immutable holder with one getter per field. id is the table's _id as text;
 * Remindly_Main_Activity parses it to an int for the alarm request code and passes it to
 * ReminderDatabase.deleteReminder.
 */
package de.fennenex.reminder;

/**
 * One stored reminder as ReminderDatabase reads it. The position is its place in the store's
 * order, which Remindly_Main_Activity.positions maps the list rows to.
 */
class ReminderEntry {

    private final String id;
    private final String title;
    private final String subtitle;
    private final String date;
    private final String time;
    private final String note;
    private final String location;
    /**
     * A 0-based index into one getAllReminders result, not the id. It shifts after a deletion, so
     * it only holds for the list it was read with.
     */
    private final int position;

    ReminderEntry(String id, String title, String subtitle, String date, String time, String note,
                  String location, int position) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.time = time;
        this.note = note;
        this.location = location;
        this.position = position;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getSubtitle() {
        return subtitle;
    }

    String getDate() {
        return date;
    }

    String getTime() {
        return time;
    }

    String getNote() {
        return note;
    }

    String getLocation() {
        return location;
    }

    int getPosition() {
        return position;
    }
}
