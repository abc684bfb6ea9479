/*
 * Tests the low-battery alarm end to end under Robolectric, using fake ACTION_BATTERY_CHANGED
 * broadcasts. setUp arms one contact for calls and SMS, sets a 30 % alarm level and stores an SMS
 * text; each test then starts BatteryService or opens BatteryActivity, feeds levels through
 * battery, and checks started activities, started or stopped services, the shadow SmsManager and
 * the stored preferences. The helpers started and call both drain the shared queue of started
 * activities, so intents they pass over are gone for later checks.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.SeekBar;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The low-battery alarm: the battery screen, BatteryService watching the level, the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class BatteryAlarmTest {
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = new AppPreferences(app);
        // One contact number, the C1TCBX and C1CCBX flags set, and an alarm level of 30, so a
        // battery at 20 alarms and one at 40 does not.
        prefs.put("CONTACTONENUMBER", "+4917012345");
        prefs.put("C1TCBX", true);
        prefs.put("C1CCBX", true);
        prefs.put("battery_alarm_level", 30);
        // The SMS text lives in the default shared preferences, not in AppPreferences; commit
        // writes it before the test runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_smsmessage_battery), "Battery low").commit();
        // SmsManager.getDefault() is one object for all tests
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private void battery(int percent) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_PRESENT, true);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        // With a scale of 100 the level is the percentage itself, so 57 is shown as 57%.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to registered receivers before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of this class, or null; other starts are dropped. */
    private Intent started(Class<?> cls) {
        // Intents that don't match are consumed as well, so a later call to started or call will
        // not see them.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private Intent call() {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_CALL.equals(i.getAction())) return i;
        }
        return null;
    }

    /**
     * With the service armed, 40 stays quiet, 20 opens the alarm screen once, and 19 adds none
     * while alarmActive; 61 simulated seconds on the alarm screen then end in a call and an SMS to
     * the contact, the screen finishing and the service disarmed.
     */
    @Test
    public void aLevelBelowTheArmedOneRaisesTheAlarmWhoseCountdownCalls() {
        prefs.put("togglebtn_akku", true);
        BatteryService service = Robolectric.buildService(BatteryService.class, new Intent(app, BatteryService.class)).create().startCommand(0, 1).get();

        battery(40);
        assertNull("above 30 % nothing", started(BatteryAlarmActivity.class));

        battery(20);
        Intent alarm = started(BatteryAlarmActivity.class);
        assertNotNull("alarm screen opened", alarm);
        assertTrue(service.alarmActive);
        battery(19);
        assertNull("not twice while it runs", started(BatteryAlarmActivity.class));

        BatteryAlarmActivity screen = Robolectric.buildActivity(BatteryAlarmActivity.class, alarm).setup().get();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Intent call = call();
        assertNotNull("call placed", call);
        assertEquals("tel:+4917012345", call.getData().toString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+4917012345", sms.getDestinationAddress());
        // The sent text is the stored message followed by a space.
        assertEquals("Battery low ", sms.getText());
        assertTrue(screen.isFinishing());
        assertFalse("stop broadcast reached the service", service.alarmActive);
    }

    /**
     * Closing the screen with OK and destroying it must cancel the countdown, so after the same 61
     * seconds there is neither a call nor an SMS.
     */
    @Test
    public void okStopsTheAlarmWithoutSending() {
        prefs.put("togglebtn_akku", true);
        BatteryService service = Robolectric.buildService(BatteryService.class, new Intent(app, BatteryService.class)).create().startCommand(0, 1).get();
        battery(20);
        ActivityController<BatteryAlarmActivity> screen = Robolectric.buildActivity(BatteryAlarmActivity.class, started(BatteryAlarmActivity.class)).setup();

        screen.get().findViewById(R.id.okbutton).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull("no call", call());
        // This is null only because setUp clears the shared SmsManager's last message.
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertFalse(service.alarmActive);
    }

    /**
     * The alarm level and the live level go to two separate text views; once the screen is
     * destroyed, a level of 12 is no longer taken.
     */
    @Test
    public void theScreenShowsTheCurrentAndTheAlarmLevel() {
        ActivityController<BatteryActivity> screen = Robolectric.buildActivity(BatteryActivity.class).setup();
        BatteryActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30%", ((TextView) activity.findViewById(R.id.textView4)).getText().toString());
        battery(57);
        assertEquals("57%", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());

        screen.pause().stop().destroy();
        battery(12);
        assertEquals("closed, it takes no more levels", 57, activity.batteryLevel);
    }

    /**
     * A sticky restart delivers a null intent; onStartCommand must accept it and stay sticky.
     */
    @Test
    public void aServiceRestartedWithoutItsIntentRuns() {
        BatteryService service = Robolectric.buildService(BatteryService.class).create().get();
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }

    /**
     * Turning the switch on stores the flag, starts BatteryService and, with the battery at 20 %
     * under the 30 % level, opens the alarm at once; turning it off clears the flag and stops the
     * service.
     */
    @Test
    public void theSwitchArmsTheServiceAndAlarmsAtOnceWhenAlreadyBelow() {
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        battery(20);
        activity.alarmSwitch.setChecked(true);
        assertTrue(prefs.getBoolean("togglebtn_akku", false));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), service.getComponent().getClassName());
        assertNotNull("alarm at once", started(BatteryAlarmActivity.class));

        activity.alarmSwitch.setChecked(false);
        assertFalse(prefs.getBoolean("togglebtn_akku", true));
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * With the level at 10, a battery at 20 raises nothing; moving the bar to 30 saves the level
     * on release and alarms at once, since 20 is now below it.
     */
    @Test
    public void raisingTheLevelAboveTheCurrentOneAlarmsAtOnce() {
        prefs.put("togglebtn_akku", true);
        prefs.put("battery_alarm_level", 10);
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        battery(20);
        assertNull(started(BatteryAlarmActivity.class));

        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        seekBar.setProgress(30);
        // setProgress does not end a touch, so onStopTrackingTouch is called directly, as a finger
        // lift would call it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(30, prefs.getInt("battery_alarm_level", 0));
        assertNotNull(started(BatteryAlarmActivity.class));
    }

    /**
     * With C1TCBX off, the switch springs back off, the please_select_smsnumber toast appears and
     * no service starts.
     */
    @Test
    public void withoutAnSmsContactTheSwitchStaysOff() {
        prefs.put("C1TCBX", false);
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.alarmSwitch.setChecked(true);
        assertFalse(activity.alarmSwitch.isChecked());
        assertFalse(prefs.getBoolean("togglebtn_akku", true));
        assertEquals(app.getString(R.string.please_select_smsnumber), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * AlarmConditions runs three passes under changed conditions; the screen must place three
     * calls in total across them.
     */
    @Test
    public void alarmRunsWithoutLocationAndOnAMutedRinger() {
        assertEquals(3, AlarmConditions.calls(app, BatteryAlarmActivity.class, 61));
    }
}
