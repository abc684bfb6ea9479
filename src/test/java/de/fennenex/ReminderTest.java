/*
 * Robolectric tests for the reminder feature. They cover the main screen, where reminders are
 * typed in, listed and deleted through a confirm dialog, and the alarm each reminder schedules.
 * They also cover the alarm screen, whose countdown ends by calling and texting the stored contact
 * unless OK is pressed. setUp grants location and call permissions, turns GPS on, stores a contact
 * number with its two flags in Tray along with the missed-reminder SMS text, and resets the last
 * sent SMS. The helpers add, rowTitle and alarms fill the form, read a laid-out row and expose the
 * scheduled alarms. Tests idle or advance the main looper so that posted work and timers run.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import de.fennenex.reminder.ReminderAlarmActivity;
import de.fennenex.reminder.ReminderService;
import de.fennenex.reminder.Remindly_Main_Activity;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Application app;
    /**
     * Same pattern the add helper splits on its one space: the date goes to the date input and the
     * time to the time input. It has no seconds, so a formatted time parses back to the start of
     * its minute.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, since the alarm tests expect a call intent to be
        // started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The contact number and the C1CCBX and C1TCBX flags read by the alarm countdown; the call
        // and SMS assertions expect this number.
        AppPreferences tray = new AppPreferences(app);
        tray.put("CONTACTONENUMBER", "0171234567");
        tray.put("C1CCBX", true);
        tray.put("C1TCBX", true);
        // The missed-reminder SMS carries this text followed by one space, as
        // alarmCountdownEndsInTheCall asserts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_smsmessage_timer), "Reminder missed").commit();
        // SmsManager.getDefault() is one object for all tests
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * Fills the form and presses add. dateTime must be a date and a time joined by a space, since
     * split(" ") takes indexes 0 and 1; a string without a space throws
     * ArrayIndexOutOfBoundsException. Idling the looper runs what the click posted, so the list
     * and the alarms are updated before the caller asserts.
     */
    private void add(Remindly_Main_Activity activity, String title, String dateTime) {
        ((EditText) activity.findViewById(R.id.reminder_title_input)).setText(title);
        ((EditText) activity.findViewById(R.id.reminder_date_input)).setText(dateTime.split(" ")[0]);
        ((EditText) activity.findViewById(R.id.reminder_time_input)).setText(dateTime.split(" ")[1]);
        activity.findViewById(R.id.reminder_add).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Measuring and laying out the list at 1080 by 1920 makes the RecyclerView create its row
     * views; without this, getChildAt returns null. Rows are counted from the top of the list, not
     * in the order the reminders were added.
     */
    private String rowTitle(Remindly_Main_Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.reminder_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(row).findViewById(R.id.reminder_title)).getText().toString().trim();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderAMinuteAheadIsListedSortedAndOpensTheAlarmAtItsTime() throws Exception {
        Remindly_Main_Activity activity = Robolectric.buildActivity(Remindly_Main_Activity.class).setup().get();
        // If now is 10:15:42, this yields the text for 10:16, so the reminder falls at the start
        // of the next minute, at most 60 seconds ahead.
        String at = format.format(new Date(System.currentTimeMillis() + 60000));
        add(activity, "water plants", at);
        add(activity, "Take pills", "01.01.2099 08:00");

        // The 2099 reminder is expected above the sooner one, so row order is not the order of
        // adding.
        assertEquals("Take pills", rowTitle(activity, 0));
        assertEquals("water plants", rowTitle(activity, 1));
        // Tray's on flag is set once a reminder exists, and the next recorded service start must
        // be ReminderService.
        assertTrue(new AppPreferences(app).getBoolean("tb_reminder_onoff", false));
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The trigger time is the parsed minute (10:16:00 in the example above), not the raw now
        // plus 60000.
        assertEquals(format.parse(at).getTime(), alarm.triggerAtTime);
        // Sending the alarm's PendingIntent by hand stands in for the system at trigger time; it
        // must open ReminderAlarmActivity.
        alarm.operation.send();
        assertEquals(ReminderAlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingARowCancelsThatReminderOnly() {
        Remindly_Main_Activity activity = Robolectric.buildActivity(Remindly_Main_Activity.class).setup().get();
        // stored first but listed second: the row must reach the right stored reminder
        add(activity, "b second", "01.01.2099 09:00");
        add(activity, "a first", "01.01.2099 08:00");
        // The later of the two trigger times belongs to "b second" at 09:00; it is kept to check
        // which alarm survives the delete.
        long second = alarms().getScheduledAlarms().stream().mapToLong(a -> a.triggerAtTime).max().getAsLong();

        RecyclerView list = activity.findViewById(R.id.reminder_list);
        // Called only so the list is laid out and child 0 exists before the click.
        rowTitle(activity, 0);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The row click opens a confirm dialog; its positive button deletes that row's reminder.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Deleting row 0 ("a first") must leave one row, one alarm (the 09:00 one) and the on flag
        // still true.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("b second", rowTitle(activity, 0));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(second, alarms().peekNextScheduledAlarm().triggerAtTime);
        assertTrue(new AppPreferences(app).getBoolean("tb_reminder_onoff", false));

        // Deleting the last reminder cancels its alarm and turns the on flag off. The default true
        // passed to getBoolean makes the assertion fail if the key is absent.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertFalse(new AppPreferences(app).getBoolean("tb_reminder_onoff", true));
    }

    @Test
    public void wrongDateStoresNothing() {
        Remindly_Main_Activity activity = Robolectric.buildActivity(Remindly_Main_Activity.class).setup().get();
        // "tomorrow 8" splits into the date "tomorrow" and the time "8", neither in the expected
        // format, so no row and no alarm may appear.
        add(activity, "x", "tomorrow 8");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.reminder_list)).getAdapter().getItemCount());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void alarmCountdownEndsInTheCall() {
        ActivityController<ReminderAlarmActivity> controller = Robolectric.buildActivity(ReminderAlarmActivity.class).setup();
        // At 59 seconds nothing has been started and one notification is showing. Two more
        // seconds, 61 in all, must end the countdown.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(controller.get().getSystemService(android.app.NotificationManager.class)).size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0171234567", call.getDataString());
        // The SMS goes to the same number with the setUp text plus a trailing space; the activity
        // then finishes and removes its notification.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0171234567", sms.getDestinationAddress());
        assertEquals("Reminder missed ", sms.getText());
        assertTrue(controller.get().isFinishing());
        assertEquals(0, shadowOf(controller.get().getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void okStopsTheAlarmBeforeTheAlert() {
        ActivityController<ReminderAlarmActivity> controller = Robolectric.buildActivity(ReminderAlarmActivity.class).setup();
        // OK is pressed 5 seconds in, then 70 more seconds pass, past where the countdown would
        // end. The no-SMS check relies on the params cleared in setUp.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        controller.get().findViewById(R.id.okbutton).performClick();
        assertTrue(controller.get().isFinishing());
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void locationFixIsSavedAndMarked() {
        ActivityController<ReminderAlarmActivity> controller = Robolectric.buildActivity(ReminderAlarmActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // A GPS fix is injected after setup. Tray keeps the latitude as a float, hence the 0.0001
        // tolerance, since 52.52 is not exact in float.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(52.52f, new AppPreferences(app).getFloat("POINT_LATITUDE_KEY", 0f), 0.0001f);
        // The map arrives through getMapAsync; the one-slot array lets the lambda hand it out, as
        // captured locals must be effectively final.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        assertEquals(1, map[0].getMarkers().size());
        // The marker title shows each coordinate with four decimals: 52.52 becomes 52.5200 and
        // 13.405 becomes 13.4050.
        assertEquals("Lat.: 52.5200 | Long: 13.4050", map[0].getMarkers().get(0).getTitle());
    }

    @Test
    public void alarmRunsWithoutLocationAndOnAMutedRinger() {
        // The AlarmConditions helper is shared with SleepTimerTest; given the reminder alarm
        // screen and 61, it must return 3.
        assertEquals(3, AlarmConditions.calls(app, ReminderAlarmActivity.class, 61));
    }
}
