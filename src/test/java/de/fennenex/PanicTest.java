/*
 * Exercises the panic features under Robolectric: the panic screen's buttons that open the panic,
 * timer and silent alarm screens; the PanicService that counts screen off and on broadcasts as
 * power button presses once the toolbar switch is on; and the dead-man button with its alarm.
 * Depending on the alarm, sending happens either when OK is released or when a countdown ends, and
 * the tests check the call intent, the SMS and the alarm's notification. setUp resets static state
 * shared across tests: PanicService's press count and time, and the default SmsManager's last
 * message. tearDown releases the wake lock the alarms take. started() drains the queue of started
 * activities, so each intent can be matched only once.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/** Panic button, power-button panic, timer and silent panic alarms; the dead-man button. */
@RunWith(RobolectricTestRunner.class)
public class PanicTest {
    /**
     * The Robolectric application; its shadow records started activities and services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SMS, phone and location permissions are granted so the alarms can text, call and read a
        // position without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        // PanicService's static counters outlive a single test; zeroing them keeps an earlier
        // test's presses from counting here.
        PanicService.powerPressCount = 0;
        PanicService.lastPressTime = 0;
        // Help me is the panic SMS text that every expected message starts with; the dead-man
        // tests store their own text under pref_smsmessage_deadmen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_smsmessage_panic), "Help me").commit();
        // SmsManager.getDefault() is one object for all tests
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        // openFromPanicScreen and the dead-man test expect a wake lock to be taken; releasing it
        // and re-enabling the keyguard keeps that static state from reaching the next test.
        WakeLockManager.releaseWakeLock();
        WakeLockManager.reenableKeyguard();
    }

    private void contact() {
        // Stores contact one's number with its C1TCBX and C1CCBX flags on; tests that skip this
        // expect the please_select_smsnumber toast instead of an alarm.
        AppPreferences p = new AppPreferences(app);
        p.put("CONTACTONENUMBER", "0123456");
        p.put("C1TCBX", true);
        p.put("C1CCBX", true);
    }

    /** The next started activity of the given class (or the ACTION_CALL with cls null), else null. */
    private Intent started(Class<?> cls) {
        Intent i;
        // Every intent read here is removed from the queue, matching or not, so an intent passed
        // over while looking for another class is gone for any later call.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (cls == null ? Intent.ACTION_CALL.equals(i.getAction())
                    : i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static void touch(Button b, int action) {
        // Uses the same down time and event time, at point (5, 5) inside the button, with no meta
        // state.
        b.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    private Notification notification(int id) {
        // Returns null when the id was never posted or has been cancelled, which is how the tests
        // check that an alarm cleared its notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private void timeout(String seconds) {
        // Stored as a string in the default preferences under pref_timeout.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_timeout), seconds).commit();
    }

    /** The countdown's end called the contact and texted it the given message. */
    private void assertCalledAndTexted(String text) {
        // started(null) takes the first ACTION_CALL; only the last sent SMS is checked, so a later
        // message would hide an earlier one.
        assertEquals("tel:0123456", started(null).getData().toString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0123456", sms.getDestinationAddress());
        assertEquals(text, sms.getText());
    }

    /** Opens the given alarm screen through the panic screen's button, as the user does. */
    private Intent openFromPanicScreen(int button, Class<?> alarmScreen) {
        PanicActivity panic = Robolectric.buildActivity(PanicActivity.class).setup().get();
        panic.findViewById(button).performClick();
        Intent alarm = started(alarmScreen);
        assertNotNull(alarm);
        // Opening an alarm must also take the wake lock, which tearDown releases.
        assertNotNull(WakeLockManager.wakeLock);
        return alarm;
    }

    @Test
    public void panicButtonOpensAlarmAndReleasingOkSendsTheNewestFixAndCalls() {
        contact();
        // Coordinates in the SMS are switched on and a stored point is set, so the test can tell
        // which position the message carries.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_smscoordinates), true).commit();
        new AppPreferences(app).put("POINT_LATITUDE_KEY", 50.9375f);
        new AppPreferences(app).put("POINT_LONGITUDE_KEY", 6.9603f);
        Intent alarm = openFromPanicScreen(R.id.button1, PanicAlarmActivity.class);

        PanicAlarmActivity screen = Robolectric.buildActivity(PanicAlarmActivity.class, alarm).setup().get();
        assertNotNull(notification(3));
        // A newer GPS position than the stored point; the SMS must contain this one,
        // 47.0707,15.4395, and not 50.9375,6.9603.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.0707);
        fix.setLongitude(15.4395);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the simulated position to the screen before OK is touched.
        ShadowLooper.idleMainLooper();
        Button ok = screen.findViewById(R.id.okbutton);
        touch(ok, MotionEvent.ACTION_DOWN);
        // Pressing OK only changes its label to the waiting text; nothing is called until the
        // button is released.
        assertEquals(app.getString(R.string.button_send_waiting), ok.getText().toString());
        assertNull(started(null));
        touch(ok, MotionEvent.ACTION_UP);
        // The message, then a maps link with the position's latitude and longitude, then a
        // trailing space.
        assertEquals("Help me http://maps.google.com/maps?q=47.0707,15.4395 ",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("tel:0123456", started(null).getData().toString());
        assertTrue(screen.isFinishing());
        // Notification 3 belongs to the panic alarm: it is posted while the screen is open and
        // cancelled once the screen has sent.
        assertNull(notification(3));
    }

    @Test
    public void cancelStopsThePanicAlarmWithoutCalling() {
        contact();
        // Built without an intent from the panic screen, so this test needs only the contact.
        PanicAlarmActivity screen = Robolectric.buildActivity(PanicAlarmActivity.class).setup().get();
        screen.findViewById(R.id.cancelbutton).performClick();
        assertTrue(screen.isFinishing());
        assertNull(notification(3));
        assertNull(started(null));
    }

    @Test
    public void withoutSmsContactThePanicButtonOnlyShowsItsMessage() {
        PanicActivity panic = Robolectric.buildActivity(PanicActivity.class).setup().get();
        panic.findViewById(R.id.button1).performClick();
        assertEquals(app.getString(R.string.please_select_smsnumber), ShadowToast.getTextOfLatestToast());
        assertNull(started(PanicAlarmActivity.class));
    }

    @Test
    public void toolbarSwitchRunsTheWatcherAndThreeScreenTogglesSendTheAlert() {
        contact();
        // AsyncTasks then run at once on the calling thread, so their work is done before the next
        // line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PanicActivity panic = Robolectric.buildActivity(PanicActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        panic.onOffSwitch.setChecked(true);
        assertTrue(new AppPreferences(app).getBoolean("togglebtn_onoff", false));
        // Turning the switch on stores togglebtn_onoff and starts PanicService.
        assertEquals(PanicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The service is built by hand because a started service is only recorded; startCommand is
        // given flags 0 and start id 1.
        Robolectric.buildService(PanicService.class).create().startCommand(0, 1);
        // Screen off and then on count as two presses, one short of the three needed.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertNull(started(PanicButtonAlarmActivity.class));
        // The third toggle within the time window opens the alarm screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent alarm = started(PanicButtonAlarmActivity.class);
        assertNotNull(alarm);

        // The alarm screen sends by itself: no button needed.
        Robolectric.buildActivity(PanicButtonAlarmActivity.class, alarm).setup();
        // Idling lets the screen's own sending finish; notification 13 belongs to this alarm.
        ShadowLooper.idleMainLooper();
        assertNotNull(notification(13));
        assertCalledAndTexted("Help me ");

        // Turning the switch off clears togglebtn_onoff and stops PanicService.
        panic.onOffSwitch.setChecked(false);
        assertFalse(new AppPreferences(app).getBoolean("togglebtn_onoff", true));
        assertEquals(PanicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void powerButtonCountRules() {
        contact();
        AppPreferences prefs = new AppPreferences(app);
        // The service is only created, not started, and the press counting below works with just
        // this.
        ServiceController<PanicService> service = Robolectric.buildService(PanicService.class).create();

        // Switch off: the count reaches 3 but opens nothing.
        for (int i = 0; i < 3; i++) {
            // Alternates off and on as the screen does: i of 0 and 2 sends off, i of 1 sends on.
            app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            ShadowLooper.idleMainLooper();
        }
        assertNull(started(PanicButtonAlarmActivity.class));

        // Toggles more than 3 s apart (the receiver reads the wall clock) start the count again.
        prefs.put("togglebtn_onoff", true);
        for (int i = 0; i < 3; i++) {
            // Moving the last press 4 s back makes every press look more than 3 s after the one
            // before, so each press restarts the count at 1.
            PanicService.lastPressTime -= 4;
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
        }
        assertNull(started(PanicButtonAlarmActivity.class));
        // The toast shows the current count, 1, and the required 3.
        assertEquals(app.getString(R.string.toast_Powerbutton) + " 1 (3)", ShadowToast.getTextOfLatestToast());

        // With pref_5timespowerbutton it takes five.
        prefs.put("pref_5timespowerbutton", true);
        // One shift back, so the first of the five presses starts a new count and the following
        // ones fall within the window.
        PanicService.lastPressTime -= 4;
        for (int i = 1; i <= 5; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            ShadowLooper.idleMainLooper();
            // Only the fifth press may open the alarm; started() also drains any other intents
            // between presses.
            assertEquals(i == 5, started(PanicButtonAlarmActivity.class) != null);
        }
        // Destroys the service built above before the test ends.
        service.destroy();
    }

    @Test
    public void timerAlarmCallsWhenItsCountdownEndsAndOkStopsIt() {
        contact();
        // A 10 s countdown: nothing has happened at 9 s, and the call and SMS have gone out once
        // 11 s have passed.
        timeout("10");
        Intent alarm = openFromPanicScreen(R.id.button_timer, PanicAlarmActivityTimer.class);
        PanicAlarmActivityTimer screen = Robolectric.buildActivity(PanicAlarmActivityTimer.class, alarm).setup().get();
        assertNotNull(notification(26));
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(started(null));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertCalledAndTexted("Help me ");
        assertTrue(screen.isFinishing());
        // Cleared so that the second part's no-SMS check sees only messages sent after this point.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

        // A timeout under 5 s falls back to 60 s; OK before the end sends nothing.
        timeout("3");
        ActivityController<PanicAlarmActivityTimer> c = Robolectric.buildActivity(PanicAlarmActivityTimer.class).setup();
        // 30 s is half of the 60 s fallback, so the countdown is still running when OK is pressed.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        c.get().findViewById(R.id.okbutton).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // 60 more seconds, 90 in all, run past the fallback's end; a countdown still running would
        // have called by now.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(started(null));
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // The timer alarm's notification 26 is cancelled on OK.
        assertNull(notification(26));
    }

    @Test
    public void silentAlarmShowsItsNotificationCountsTenSecondsThenCalls() {
        contact();
        timeout(Integer.toString(2)); // a new string, as the settings screen stores it
        Intent alarm = openFromPanicScreen(R.id.button_silent, SilentPanicAlarmActivity.class);
        SilentPanicAlarmActivity screen = Robolectric.buildActivity(SilentPanicAlarmActivity.class, alarm).setup().get();
        // The stored 2 is below the minimum, so the screen's timeout field holds 60.
        assertEquals("a short timeout falls back to 60", "60", screen.timeout);
        // The silent alarm's notification 33 is posted on the default channel.
        assertEquals("default", notification(33).getChannelId());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After 3 s the display shows 7, because it counts down from 10 and not from the timeout.
        assertEquals("7", ((TextView) screen.findViewById(R.id.TextView02)).getText().toString());
        assertNull(started(null));
        // 3 + 8 = 11 s, past the ten-second count, so the call and SMS have gone out.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertCalledAndTexted("Help me ");
        assertTrue(screen.isFinishing());
        // The screen's helper field is set once the alarm has sent.
        assertTrue(screen.helper != null);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

        ActivityController<SilentPanicAlarmActivity> c = Robolectric.buildActivity(SilentPanicAlarmActivity.class).setup();
        c.get().findViewById(R.id.okbutton).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // 11 s is beyond the ten-second count, so a countdown left running would have called.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNull(started(null));
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Notification 33 is cancelled when OK ends the silent alarm.
        assertNull(notification(33));
    }

    // Dead-man button

    /** The dead-man alarm's settings: a 10 s countdown and its own message. */
    private void deadManSettings() {
        // Sets a 10 s countdown and No answer as the dead-man SMS text, in place of the panic
        // message set in setUp.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_timeout), "10")
                .putString(app.getString(R.string.pref_smsmessage_deadmen), "No answer").commit();
    }

    private boolean notified() {
        // Id 7 is the dead-man alarm's notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7) != null;
    }

    @Test
    public void holdingAndReleasingTheButtonOpensTheAlarmWhoseCountdownCalls() {
        deadManSettings();
        contact();
        DMButtonActivity screen = Robolectric.buildActivity(DMButtonActivity.class).setup().get();
        Button button = screen.findViewById(R.id.dmbutton);
        // Holding the button shows dm_button_text2 on yellow and opens nothing yet.
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(app.getString(R.string.dm_button_text2), button.getText().toString());
        assertEquals(Color.YELLOW, ((ColorDrawable) button.getBackground()).getColor());
        assertNull(started(DMButtonAlarmActivity.class));
        // Releasing it turns the button red with dm_button_text3 and opens the alarm screen while
        // holding a wake lock.
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(app.getString(R.string.dm_button_text3), button.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) button.getBackground()).getColor());
        Intent alarm = started(DMButtonAlarmActivity.class);
        assertNotNull(alarm);
        assertNotNull(WakeLockManager.wakeLock);

        DMButtonAlarmActivity alarmScreen = Robolectric.buildActivity(DMButtonAlarmActivity.class, alarm).setup().get();
        assertTrue(notified());
        // The same 10 s countdown as the timer alarm: no call at 9 s, then the call and the No
        // answer SMS by 11 s.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(started(null));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertCalledAndTexted("No answer ");
        assertTrue(alarmScreen.isFinishing());
        // The alarm's notification 7 is gone once the alarm has sent.
        assertTrue(!notified());
    }

    @Test
    public void okBeforeTheEndSendsNothing() {
        deadManSettings();
        contact();
        DMButtonAlarmActivity alarmScreen = Robolectric.buildActivity(DMButtonAlarmActivity.class).setup().get();
        // 5 s into the 10 s countdown, OK ends it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        alarmScreen.findViewById(R.id.okbutton).performClick();
        assertTrue(alarmScreen.isFinishing());
        assertTrue(!notified());
        // 60 more seconds, far past the countdown's end, still bring no call and no SMS.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(started(null));
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void withoutSmsContactTheButtonOnlyShowsItsMessage() {
        deadManSettings();
        DMButtonActivity screen = Robolectric.buildActivity(DMButtonActivity.class).setup().get();
        Button button = screen.findViewById(R.id.dmbutton);
        touch(button, MotionEvent.ACTION_DOWN);
        // Without a contact, pressing only shows the toast.
        assertEquals(app.getString(R.string.please_select_smsnumber), ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_UP);
        // Releasing keeps the first label, dm_button_text1, and opens no alarm.
        assertEquals(app.getString(R.string.dm_button_text1), button.getText().toString());
        assertNull(started(DMButtonAlarmActivity.class));
    }

    @Test
    public void alarmScreensRunWithoutLocationAndOnAMutedRinger() {
        contact();
        deadManSettings();
        // AsyncTasks run at once on the calling thread here too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each alarm that sends by itself must give 3 from AlarmConditions.calls; the third
        // argument is 11 for the 10 s countdowns and 1 for PanicButtonAlarmActivity, which sends
        // as soon as it opens.
        assertEquals(3, AlarmConditions.calls(app, PanicAlarmActivityTimer.class, 11));
        assertEquals(3, AlarmConditions.calls(app, SilentPanicAlarmActivity.class, 11));
        assertEquals(3, AlarmConditions.calls(app, DMButtonAlarmActivity.class, 11));
        assertEquals(3, AlarmConditions.calls(app, PanicButtonAlarmActivity.class, 1));
        // PanicAlarmActivity sends only when OK is released, so with no touch it must give 0.
        assertEquals("OK sends", 0, AlarmConditions.calls(app, PanicAlarmActivity.class, 11));
    }
}
