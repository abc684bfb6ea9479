/*
 * Exercises the radius alarm end to end under Robolectric: arming on GPSMapActivity, GPSMapService
 * comparing simulated GPS fixes with the stored circle, and GPSMapAlarmActivity, whose countdown
 * calls and texts the first contact unless OK stops it. Every fix lies due north of a fixed
 * centre, so its distance from the centre is the metre count passed to fix. setUp stores one
 * contact and the SMS text, then arm and service start the chain. The tests advance the looper
 * clock to run countdowns and read what the shadows recorded: started activities, services and the
 * last SMS. Most state passes through Tray keys such as togglebtn_radius.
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
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.google.android.gms.maps.model.Circle;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The radius alarm: arming on the map screen, GPSMapService watching the circle, the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class RadiusAlarmTest {
    /**
     * METRE is the change in latitude, in degrees, for about one metre north, since a degree of
     * latitude spans about 111320 m. For example, 200 m north is 200/111320 ≈ 0.0017966°.
     */
    private static final double LAT = 52.5, LNG = 13.4, METRE = 1 / 111320.0;

    private Application app;
    private AppPreferences prefs;
    private LocationManager lm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = new AppPreferences(app);
        // C1TCBX and C1CCBX are both set for the first contact.
        // armingWithoutAFixOrContactIsRefused clears both to make arming fail.
        prefs.put("CONTACTONENUMBER", "+4917012345");
        prefs.put("C1TCBX", true);
        prefs.put("C1CCBX", true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_smsmessage_radius), "Out of radius").commit();
        // SmsManager.getDefault() is one object for all tests
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled for every test. The location-off test switches location off itself.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void fix(double metresNorth) {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // past the 2 s update interval
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Longitude stays fixed, so each fix lies exactly metresNorth from the centre. The
        // wall-clock and elapsed-realtime stamps below make it a current fix.
        loc.setLatitude(LAT + metresNorth * METRE);
        loc.setLongitude(LNG);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(loc);
        // Runs the callbacks that the simulated fix posted, at the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> startedActivities() {
        List<Intent> all = new ArrayList<>();
        // Each call drains the recorded queue, so a later call sees only activities started since
        // the last one. The repeat test relies on this to check that no second alarm screen
        // opened.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            all.add(i);
        }
        return all;
    }

    private static Intent find(List<Intent> intents, Class<?> cls) {
        for (Intent i : intents) {
            // Intents without a component, such as the call intent, are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static Intent call(List<Intent> intents) {
        for (Intent i : intents) {
            if (Intent.ACTION_CALL.equals(i.getAction())) return i;
        }
        return null;
    }

    private Intent startedService(Class<?> cls) {
        // Stops at the first GPSMapService intent. Any intents before it, of any class, are
        // consumed and lost.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** Opens the map screen at the centre, sets the radius and turns the toolbar switch on. */
    private GPSMapActivity arm(String radius) {
        // A centre fix before the activity is built gives it a location when it starts. The second
        // fix below makes the location used at arming a current one.
        fix(0);
        GPSMapActivity activity = Robolectric.buildActivity(GPSMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.radiusText.setText(radius);
        fix(0);
        // The radius is typed before the switch is turned on, because editing the radius disarms,
        // as editingTheRadiusDisarmsAndStopsTheService shows.
        activity.alarmSwitch.setChecked(true);
        return activity;
    }

    private GPSMapService service() {
        Intent intent = startedService(GPSMapService.class);
        assertNotNull("GPSMapService started", intent);
        // The service is created from the same intent the activity started, and is given start ID
        // 1.
        return Robolectric.buildService(GPSMapService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void leavingTheArmedCircleRaisesTheAlarmWhoseCountdownCalls() {
        GPSMapActivity activity = arm("100");
        assertTrue(prefs.getBoolean("togglebtn_radius", false));
        assertEquals(LAT, prefs.getFloat("RADIUS_LATITUDE_KEY", 0f), 1e-5);
        Circle circle = activity.map.getCircles().get(0);
        assertEquals(100, circle.getRadius(), 0.01);
        GPSMapService service = service();

        // 200 m lies outside the 100 m circle. Without repeat set, the alarm screen is already
        // queued after this fix, with no further clock advance.
        fix(200);
        Intent alarm = find(startedActivities(), GPSMapAlarmActivity.class);
        assertNotNull("alarm screen opened", alarm);
        assertTrue(service.alarmRunning);

        GPSMapAlarmActivity screen = Robolectric.buildActivity(GPSMapAlarmActivity.class, alarm).setup().get();
        // 61 s runs the alarm screen's countdown to its end. That places the call, sends the SMS
        // (the stored text plus one trailing space) and finishes the screen.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Intent call = call(startedActivities());
        assertNotNull("call placed", call);
        assertEquals("tel:+4917012345", call.getData().toString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+4917012345", sms.getDestinationAddress());
        assertEquals("Out of radius ", sms.getText());
        assertTrue(screen.isFinishing());
        assertFalse("one-shot alarm disarms", prefs.getBoolean("togglebtn_radius", true));
    }

    @Test
    public void aFixInsideTheCircleDoesNothing() {
        arm("100");
        GPSMapService service = service();
        // 50 m is inside the 100 m circle. The following 11 s would outlast the 10 s exit
        // countdown that the repeat test relies on.
        fix(50);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNull(find(startedActivities(), GPSMapAlarmActivity.class));
        assertFalse(service.alarmRunning);
    }

    @Test
    public void okStopsTheAlarmWithoutSendingAndItsNotificationShows() {
        prefs.put("togglebtn_radius", true);
        // The alarm screen is built with no intent here, only with the radius flag set, so the
        // test can check that OK clears the flag.
        GPSMapAlarmActivity screen = Robolectric.buildActivity(GPSMapAlarmActivity.class).setup().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // ID 5 is the alarm's notification, and it must sit on a channel that exists.
        Notification n = shadowOf(nm).getNotification(5);
        assertNotNull(n);
        assertNotNull("its channel exists", nm.getNotificationChannel(n.getChannelId()));

        screen.findViewById(R.id.okbutton).performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertNull("no call", call(startedActivities()));
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertNull(shadowOf(nm).getNotification(5));
        assertFalse(prefs.getBoolean("togglebtn_radius", true));
        // OK ends with a stop broadcast. Only the most recent broadcast is checked.
        assertEquals("de.FenneNex.MAP_ALARM_STOP", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void withRepeatALaterExitRaisesTheAlarmAgain() {
        prefs.put("togglebtn_repeat", true);
        GPSMapActivity activity = arm("100");
        GPSMapService service = service();

        fix(200);
        // With repeat on, the alarm waits for a 10 s countdown after the exit, so 11 s are
        // advanced before looking.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Intent alarm = find(startedActivities(), GPSMapAlarmActivity.class);
        assertNotNull("raised after the 10 s exit countdown", alarm);

        // A further exit while the first alarm still runs must not open a second screen. The
        // earlier drain already removed the first intent.
        fix(300);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNull("not again while it runs", find(startedActivities(), GPSMapAlarmActivity.class));

        GPSMapAlarmActivity screen = Robolectric.buildActivity(GPSMapAlarmActivity.class, alarm).setup().get();
        screen.findViewById(R.id.okbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.alarmRunning);
        assertTrue("repeat keeps it armed", prefs.getBoolean("togglebtn_radius", false));

        // Coming back inside at 10 m and then leaving again at 250 m gives a fresh exit, which
        // raises the alarm a second time.
        fix(10);
        fix(250);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNotNull("raised again", find(startedActivities(), GPSMapAlarmActivity.class));

        assertTrue(prefs.getBoolean("RepeatActive", false));
        activity.alarmSwitch.setChecked(false);
        activity.alarmSwitch.setChecked(true);
        // Toggling the switch off and on re-arms at the last fix, so the stored centre becomes LAT
        // + 250/111320 ≈ 52.502246.
        assertEquals("re-arming takes the new centre", LAT + 250 * METRE, prefs.getFloat("RADIUS_LATITUDE_KEY", 0f), 1e-5);
    }

    @Test
    public void editingTheRadiusDisarmsAndStopsTheService() {
        GPSMapActivity activity = arm("100");
        service();
        activity.radiusText.setText("150");
        // Setting the text alone, with no switch change, stores the radius as a long and disarms
        // at once.
        assertEquals(150L, prefs.getLong("point_radius_key", 0L));
        assertFalse(prefs.getBoolean("togglebtn_radius", true));
        assertFalse(activity.alarmSwitch.isChecked());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(GPSMapService.class.getName(), stopped.getComponent().getClassName());
        // startedService drains the queue, so null here means no GPSMapService start followed the
        // stop.
        assertNull("not started again", startedService(GPSMapService.class));

        activity.radiusText.setText("abc");
        // Text that is not a number is stored as 0 rather than left unchanged. The -1 default
        // shows that a value was written.
        assertEquals("bad text stores 0", 0L, prefs.getLong("point_radius_key", -1L));
    }

    @Test
    public void armingWithoutAFixOrContactIsRefused() {
        // No fix has been simulated yet, so arming must flip the switch straight back.
        GPSMapActivity activity = Robolectric.buildActivity(GPSMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.alarmSwitch.setChecked(true);
        assertFalse("no fix yet", activity.alarmSwitch.isChecked());
        assertFalse(prefs.getBoolean("togglebtn_radius", true));
        assertNull(startedService(GPSMapService.class));

        prefs.put("C1TCBX", false);
        prefs.put("C1CCBX", false);
        // A fix is given this time, so the refusal can only come from both contact flags being
        // off.
        fix(0);
        activity.alarmSwitch.setChecked(true);
        assertFalse("no contact", activity.alarmSwitch.isChecked());
        assertNull(startedService(GPSMapService.class));
    }

    @Test
    public void alarmRunsWithoutLocationAndOnAMutedRinger() {
        // Runs the shared AlarmConditions check against the alarm screen over a 61 s window and
        // expects it to report 3.
        assertEquals(3, AlarmConditions.calls(app, GPSMapAlarmActivity.class, 61));
    }

    @Test
    public void withLocationOffOrWithoutAPermissionTheScreenOpensResumesAndRefusesToArm() {
        shadowOf(lm).setLocationEnabled(false);
        // Creating and destroying the service with location off must complete without an
        // exception.
        Robolectric.buildService(GPSMapService.class).create().destroy();
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 has location off with permissions granted. Pass 1 also withdraws both
            // location permissions.
            if (pass == 1) shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The pause and resume check that the screen survives a resume in these states before
            // arming is tried.
            GPSMapActivity activity = Robolectric.buildActivity(GPSMapActivity.class).setup().pause().resume().get();
            activity.alarmSwitch.setChecked(true);
            assertFalse("no fix can be had", activity.alarmSwitch.isChecked());
            assertNull(startedService(GPSMapService.class));
        }
    }
}
