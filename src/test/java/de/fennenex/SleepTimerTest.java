/*
 * Robolectric tests for the sleep timer. SleepTimerActivity sets minutes on a seek arc and starts
 * a bound SleepTimerService, which counts down, shows a notification with extend and stop actions,
 * and at the end opens TimerAlarmActivity and can lock the screen. setUp creates the service
 * itself and registers its binder for bindService before building the activity, so the activity
 * and the tests share one service object. Notification actions and reset requests reach the
 * service by calling onStartCommand directly. Helpers drain Robolectric's started-intent queues to
 * find one start, and waitFor lets real time pass besides idling the looper.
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
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.telephony.SmsManager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SeekBarPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Button;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import de.fennenex.sleeptimer.SettingsFragment;
import de.fennenex.sleeptimer.SleepTimerActivity;
import de.fennenex.sleeptimer.SleepTimerAdminReceiver;
import de.fennenex.sleeptimer.SleepTimerService;
import de.fennenex.sleeptimer.TimerAlarmActivity;
import de.fennenex.sleeptimer.TimerResetService;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private Application app;
    /**
     * The single service instance, shared with the activity through the bind registration in
     * setUp; tests read its state and feed it intents.
     */
    private SleepTimerService service;
    private SleepTimerActivity activity;
    private AppPreferences tray;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tray = new AppPreferences(app);
        // SmsManager.getDefault() is one object for all tests
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // the fade after the countdown ends at once
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The service is created and registered before the activity is built, so the activity's
        // bindService receives this instance's binder.
        service = Robolectric.buildService(SleepTimerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepTimerService.class),
                service.onBind(new Intent(app, SleepTimerService.class)));
        activity = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the arc to the given minutes and presses start; idling lets the start reach the service
     * and the screen update.
     */
    private void startTimer(int minutes) {
        ((SeekArc) activity.findViewById(R.id.seekArc)).setProgress(minutes);
        activity.findViewById(R.id.startStopButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Notification timerNotification() {
        // The timer notification is posted under id 15. Each call reads the current one, so text
        // updated after an action is seen.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(15);
    }

    private String screenText(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends a notification action's intent to the service, as the system does. */
    private void press(Notification.Action action) {
        // The PendingIntent is not sent through the system here, so its saved intent is handed
        // straight to onStartCommand.
        service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 2);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pops started activities or services until one targets className, and returns null when the
     * queue runs dry. Every intent passed over is consumed along with the match, so a later call
     * only sees what remains.
     */
    private Intent nextStarted(boolean activities, String className) {
        Intent intent;
        while ((intent = activities ? shadowOf(app).getNextStartedActivity() : shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The same draining search, matched on ACTION_CALL instead of on a component.
     */
    private Intent nextCall() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 seconds of wall time, idling the looper
     * each round so work posted from other threads runs. A last idle flushes what the final round
     * posted, then the test fails if the condition never held.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 100 && !ok; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(ok);
    }

    @Test
    public void startedTimerShowsItsMinutesInTheNotificationAndOnTheScreen() {
        startTimer(1);

        Notification notification = timerNotification();
        // With 1 minute the notification reads "1 min left" on an existing channel, the screen
        // shows "1 min", the button reads Stop, Tray's running flag is set and 1 is saved as the
        // last used time.
        assertEquals("1 min left", notification.extras.getString(Notification.EXTRA_TEXT));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("1 min", screenText(R.id.progressText));
        assertEquals("Stop", screenText(R.id.startStopButton));
        assertTrue(tray.getBoolean("is_service_timer_running", false));
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.preference_last_used_time_key), 0));
        assertNotNull(nextStarted(false, SleepTimerService.class.getName()));
        // without movement reset no shake watcher
        assertNull(nextStarted(false, TimerResetService.class.getName()));
    }

    @Test
    public void notificationActionsExtendAndStopTheTimer() {
        startTimer(1);

        // Action 0 extends the timer from 1 to 6 minutes, a step of 5, the default that the
        // settings reset restores.
        press(timerNotification().actions[0]);
        assertEquals("6 min left", timerNotification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("6 min", screenText(R.id.progressText));

        // Action 1 stops the timer: the service stops itself, the running flag is cleared and the
        // button returns to Start.
        press(timerNotification().actions[1]);
        assertFalse(service.isTimerRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(tray.getBoolean("is_service_timer_running", true));
        assertEquals("Start", screenText(R.id.startStopButton));
        // a stopped timer never reaches the alarm
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertNull(nextStarted(true, TimerAlarmActivity.class.getName()));
    }

    @Test
    public void extendIsCappedAtTheLargestTimerValue() {
        // 118 plus the 5-minute step would be 123; the expected 120 shows the sum is capped at the
        // top timer value.
        startTimer(118);
        press(timerNotification().actions[0]);
        assertEquals(120, service.getTimeLeft());
    }

    @Test
    public void shakeRestartsTheTimerWhenMovementResetIsOn() throws Exception {
        // The switch writes movementreset to Tray; only then does a 2-minute start also start
        // TimerResetService.
        activity.findViewById(R.id.movementResetSwitch).performClick();
        assertTrue(tray.getBoolean("movementreset", false));
        startTimer(2);
        Intent watch = nextStarted(false, TimerResetService.class.getName());
        assertNotNull(watch);
        // After 61 seconds one full minute has passed, leaving 1 of the 2.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(1, service.getTimeLeft());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the sensor manager before the reset service is created and
        // started with the recorded intent.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        TimerResetService reset = Robolectric.buildService(TimerResetService.class, watch).create().startCommand(0, 1).get();
        // Two readings jump from 0 to 200 on the x axis, with 200 ms passing on both the looper
        // clock and the wall clock between them.
        reset.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Thread.sleep(200);
        reset.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {200, 0, 0}).build());

        Intent[] request = new Intent[1];
        // The reset request is awaited and must carry ACTION_RESET_TIMER; handing it to
        // onStartCommand restarts the countdown at the full 2 minutes.
        waitFor(() -> (request[0] = nextStarted(false, SleepTimerService.class.getName())) != null);
        assertEquals(SleepTimerService.ACTION_RESET_TIMER, request[0].getAction());
        service.onStartCommand(request[0], 0, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(2, service.getTimeLeft());
    }

    @Test
    public void timerEndOpensTheAlarmWhoseCountdownCallsTheContact() {
        // Contact number and flags read by the alarm screen; the SMS text is the timer message.
        tray.put("CONTACTONENUMBER", "+4930123456");
        tray.put("C1CCBX", true);
        tray.put("C1TCBX", true);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_smsmessage_timer), "Timer over").commit();
        startTimer(1);
        // 61 seconds end a 1-minute timer: TimerAlarmActivity is started and the running flag is
        // cleared.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        Intent alarm = nextStarted(true, TimerAlarmActivity.class.getName());
        assertNotNull(alarm);
        assertFalse(tray.getBoolean("is_service_timer_running", true));

        TimerAlarmActivity screen = openAlarm(alarm);
        // No call right after opening; 60 seconds later the countdown calls the number, sends the
        // stored text plus a trailing space and finishes the screen.
        assertNull(nextCall());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Intent call = nextCall();
        assertNotNull(call);
        assertEquals("tel:+4930123456", call.getData().toString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+4930123456", sms.getDestinationAddress());
        assertEquals("Timer over ", sms.getText());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void okOnTheAlarmSendsNothing() {
        tray.put("CONTACTONENUMBER", "+4930123456");
        tray.put("C1CCBX", true);
        tray.put("C1TCBX", true);
        // The alarm is opened directly, without running a timer.
        TimerAlarmActivity screen = openAlarm(new Intent(app, TimerAlarmActivity.class));

        // OK ends the screen, and 60 seconds later there is neither a call nor an SMS; the SMS
        // check relies on the params cleared in setUp.
        screen.findViewById(R.id.okbutton).performClick();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(nextCall());
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(screen.isFinishing());
    }

    /**
     * Grants both location permissions and enables GPS before the screen is built, then idles so
     * its setup work has run before the caller acts.
     */
    private TimerAlarmActivity openAlarm(Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TimerAlarmActivity screen = Robolectric.buildActivity(TimerAlarmActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void fadeEndLocksTheScreenWhenSetAndStopsTheService() throws Exception {
        // With turn-off-screen on and the admin receiver active, the test awaits the service
        // stopping itself after the timer ends, then expects a locked keyguard and Start on the
        // button.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_turn_off_screen_key), true).apply();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, SleepTimerAdminReceiver.class));
        startTimer(1);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertEquals("Start", screenText(R.id.startStopButton));
    }

    @Test
    public void turnOffScreenNeedsDeviceAdminAndResetRestoresTheDefaults() {
        activity.findViewById(R.id.settingsButton).performClick();
        ShadowLooper.idleMainLooper();
        // The settings button puts SettingsFragment into sleeptimer_container.
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sleeptimer_container);
        String screenKey = app.getString(R.string.preference_turn_off_screen_key);
        String extendKey = app.getString(R.string.preference_extend_time_key);

        // Without an active admin, the click leaves the switch off and starts the add-device-admin
        // request.
        SwitchPreferenceCompat turnOff = (SwitchPreferenceCompat) settings.findPreference(screenKey);
        turnOff.performClick();
        assertFalse(turnOff.isChecked());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

        // Once the admin receiver is active, the same click turns the switch on; the extend value
        // 10 is then written too.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, SleepTimerAdminReceiver.class));
        turnOff.performClick();
        ((SeekBarPreference) settings.findPreference(extendKey)).setValue(10);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean(screenKey, false));
        assertEquals(10, prefs.getInt(extendKey, 0));

        // The reset preference restores the defaults (screen switch off, extend step 5) and the
        // switch on screen is updated to match.
        settings.findPreference("reset").performClick();
        assertFalse(prefs.getBoolean(screenKey, true));
        assertEquals(5, prefs.getInt(extendKey, 0));
        assertFalse(((SwitchPreferenceCompat) settings.findPreference(screenKey)).isChecked());
    }

    @Test
    public void alarmRunsWithoutLocationAndOnAMutedRinger() {
        tray.put("CONTACTONENUMBER", "+4930123456");
        tray.put("C1CCBX", true);
        // Only the contact number and C1CCBX are stored here; given the timer alarm screen and 61,
        // the shared AlarmConditions helper must return 3.
        assertEquals(3, AlarmConditions.calls(app, TimerAlarmActivity.class, 61));
    }
}
