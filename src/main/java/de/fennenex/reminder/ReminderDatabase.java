/*
 * Keeps the reminders in a single table in reminders.db at schema version 1. addReminder inserts a
 * row and returns its rowid, and deleteReminder removes a row by that id given as text.
 * getAllReminders reads every row ordered by _id into ReminderEntry objects whose position is the
 * cursor index. Each method opens the database itself through getWritableDatabase or
 * getReadableDatabase.
 */
package de.fennenex.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders, kept in a SQLite table in the order they were added.
 */
class ReminderDatabase extends SQLiteOpenHelper {

    /**
     * The one table name used by create, insert, delete and query.
     */
    private static final String TABLE = "reminders";

    ReminderDatabase(Context context) {
        super(context, "reminders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT an id is not reused after a deletion, so an alarm request code taken
        // from a deleted reminder's id does not match a newer one. Date and time stay the text
        // that was typed.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, date TEXT, time TEXT, note TEXT)");
    }

    /**
     * The version stays at 1, so no upgrade path runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new reminder's id.
     */
    long addReminder(String title, String date, String time, String note) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("date", date);
        values.put("time", time);
        values.put("note", note);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    void deleteReminder(String id) {
        // The id is a bound argument; an unknown id deletes no rows.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{id});
    }

    /**
     * Subtitle and location are not asked for when adding, so they are empty.
     */
    List<ReminderEntry> getAllReminders() {
        List<ReminderEntry> entries = new ArrayList<>();
        // Ordering by _id gives insertion order, and this list's indices are what
        // Remindly_Main_Activity.positions points into.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "title", "date", "time", "note"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            // The getString indices 0 to 4 follow the projection order above.
            entries.add(new ReminderEntry(cursor.getString(0), cursor.getString(1), "", cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), "", cursor.getPosition()));
        }
        cursor.close();
        return entries;
    }
}
