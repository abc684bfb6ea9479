package de.fennenex.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Toast;

import de.fennenex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

/**
 * The reminder list. A reminder is added with title, date, time and note, stored in
 * ReminderDatabase and opens ReminderAlarmActivity at its time; ReminderService runs and the main
 * screen's reminder button is green while any reminder is stored.
 */
public class Remindly_Main_Activity extends AppCompatActivity {

    ReminderDatabase database;
    /**
     * Sorted list row to the entry's position in database.getAllReminders().
     */
    Map<Integer, Integer> positions = new HashMap<>();
    ReminderListAdapter adapter;

    EditText titleInput;
    EditText dateInput;
    EditText timeInput;
    EditText noteInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remindly_main);
        database = new ReminderDatabase(this);

        titleInput = findViewById(R.id.reminder_title_input);
        dateInput = findViewById(R.id.reminder_date_input);
        timeInput = findViewById(R.id.reminder_time_input);
        noteInput = findViewById(R.id.reminder_note_input);
        // The date and time fields start at now, in the two halves of pref_datetime_format.
        String[] now = new SimpleDateFormat(getString(R.string.pref_datetime_format)).format(new Date()).split(" ");
        dateInput.setText(now[0]);
        timeInput.setText(now[1]);
        findViewById(R.id.reminder_add).setOnClickListener(new AddReminderListener(this));

        RecyclerView list = findViewById(R.id.reminder_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(new DefaultItemAnimator());
        adapter = new ReminderListAdapter(this);
        list.setAdapter(adapter);
        adapter.refreshItems(0);
    }

    void addReminder() {
        String date = dateInput.getText().toString().trim();
        String time = timeInput.getText().toString().trim();
        Date at;
        try {
            at = new SimpleDateFormat(getString(R.string.pref_datetime_format)).parse(date + " " + time);
        } catch (ParseException e) {
            Toast.makeText(this, R.string.reminder_wrong_date, Toast.LENGTH_LONG).show();
            return;
        }
        long id = database.addReminder(titleInput.getText().toString(), date, time, noteInput.getText().toString());
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at.getTime(), alarmIntent(String.valueOf(id)));
        titleInput.setText("");
        noteInput.setText("");
        adapter.refreshItems(0);
        updateReminderState();
    }

    void deleteReminder(int row) {
        ReminderEntry entry = database.getAllReminders().get(positions.get(row));
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(entry.getId()));
        database.deleteReminder(entry.getId());
        adapter.removeItem(row);
        // removeItem notified the removal; this rebuilds positions for the rows that are left.
        adapter.replaceItems(0);
        updateReminderState();
    }

    /**
     * The reminder's id is the request code, so deleting cancels the same alarm.
     */
    private PendingIntent alarmIntent(String id) {
        Intent intent = new Intent(this, ReminderAlarmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateReminderState() {
        boolean set = !database.getAllReminders().isEmpty();
        new AppPreferences(this).put("tb_reminder_onoff", set);
        if (set) {
            startService(new Intent(this, ReminderService.class));
        } else {
            stopService(new Intent(this, ReminderService.class));
        }
    }
}
