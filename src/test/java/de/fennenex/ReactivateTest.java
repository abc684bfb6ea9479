/*
 * Tests the Reactivate background service and what it reacts to under Robolectric: location fixes
 * and provider changes, GSM signal strength, screen-off broadcasts, phone call states, the boot
 * broadcast and the exit path. startService grants permissions and runs create and a first start
 * command before every test, so each test can feed events through the shadows straight away.
 * Results are read from Tray preferences, notifications looked up by ID, the last sent SMS,
 * started activities, scheduled alarms and the two service fields signalWarningArmed and
 * providerDisabledAt.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;

/** The background service Reactivate, its listeners and receivers, and the boot start. */
@RunWith(RobolectricTestRunner.class)
public class ReactivateTest {

    private Application app;
    private AppPreferences tray;
    private ServiceController<Reactivate> service;
    private ShadowNotificationManager notifications;
    private ShadowLocationManager location;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // Phone-state, call-log and SMS permissions are granted along with location, before the
        // service is created below, so the call and SMS paths can run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.SEND_SMS);
        tray = new AppPreferences(app);
        // Uses flags 0 and start ID 1. The exit test expects a repeating alarm to be scheduled by
        // this point.
        service = Robolectric.buildService(Reactivate.class).create().startCommand(0, 1);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Only the wall-clock time is set here, unlike the fix helper in RadiusAlarmTest.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static SignalStrength gsm(final int asu) {
        // Only getGsmSignalStrength is overridden, so the service sees exactly the given ASU. In
        // GSM, 99 means the strength is not known.
        return new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return asu;
            }
        };
    }

    @Test
    public void aLocationFixUpdatesTheStoredPoint() {
        location.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.25, 11.5));
        ShadowLooper.idleMainLooper();

        // 48.25 and 11.5 are exact in float, so a zero delta works.
        assertEquals(48.25f, tray.getFloat("POINT_LATITUDE_KEY", 0f), 0f);
        assertEquals(11.5f, tray.getFloat("POINT_LONGITUDE_KEY", 0f), 0f);
    }

    @Test
    public void weakSignalWarnsOnceAndAGoodOneClearsIt() {
        // The switch is stored in Tray under the string resource's key, not in the default
        // SharedPreferences.
        tray.put(app.getString(R.string.pref_warning_signalstrength), true);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(phone).setSignalStrength(gsm(1));
        Notification warning = notifications.getNotification(16);
        assertNotNull(warning);
        // The warning is posted on the "default" channel, and that channel must also exist.
        assertEquals("default", warning.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default"));
        // After one warning the armed flag is false, so another weak reading would not warn again.
        assertFalse(service.get().signalWarningArmed);

        // An ASU of 20 counts as good: the warning is removed and the flag is re-armed.
        shadowOf(phone).setSignalStrength(gsm(20));
        assertNull(notifications.getNotification(16));
        assertTrue(service.get().signalWarningArmed);

        // With the warning off in Settings a weak signal posts nothing.
        tray.put(app.getString(R.string.pref_warning_signalstrength), false);
        shadowOf(phone).setSignalStrength(gsm(99));
        assertNull(notifications.getNotification(16));
    }

    @Test
    public void screenOffPostsTheOwnersInfo() {
        tray.put(app.getString(R.string.pref_key_userinfo_owner), "Erika Muster");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        Notification info = notifications.getNotification(5488);
        assertNotNull(info);
        CharSequence[] lines = info.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The first inbox line must be a hash, the owner title and the stored owner text.
        assertEquals("# " + app.getString(R.string.pref_userinfo_owner_title) + " Erika Muster", lines[0].toString());
    }

    @Test
    public void missedCallFromAContactGetsThePositionBySms() {
        tray.put("key_switch_allow_sms_oncall", true);
        tray.put("CONTACTONENUMBER", "+4917012345");
        tray.put("C1TCBX", true);
        tray.put("POINT_LATITUDE_KEY", 52.5f);
        tray.put("POINT_LONGITUDE_KEY", 13.25f);
        // Date and time are kept out of the SMS so the expected text can be matched exactly.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_datetime), false).commit();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams(); // the SmsManager outlives a test

        // Answered: no SMS
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4917012345");
        // Going off-hook between ringing and idle marks the call as answered.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+4917012345");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "+4917012345");
        assertNull(sms.getLastSentTextMessageParams());

        // A stranger's missed call: no SMS
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4930999");
        // This number is not stored as a contact.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "+4930999");
        assertNull(sms.getLastSentTextMessageParams());

        // The contact rings and hangs up
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4917012345");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "+4917012345");
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("+4917012345", sent.getDestinationAddress());
        // The reply goes to the contact and carries the stored POINT_ latitude and longitude, 52.5
        // and 13.25, after the location text, ending with one space.
        assertEquals(app.getString(R.string.sms_text_EMC_location) + " http://maps.google.com/maps?q=52.5,13.25 ", sent.getText());
    }

    @Test
    public void gpsTurnedOffWarnsUntilItIsBack() {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        // Disabling GPS stamps providerDisabledAt with a positive time but posts no warning yet.
        assertTrue(service.get().providerDisabledAt > 0);

        // The next network fix (or the next reactivation) gives the warning.
        location.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.25, 11.5));
        ShadowLooper.idleMainLooper();
        assertNotNull(notifications.getNotification(17));

        // Re-enabling GPS is followed by a GPS fix. After that fix the warning is cleared and the
        // stamp is reset to 0.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.25, 11.5));
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(17));
        assertEquals(0, service.get().providerDisabledAt);

        // With the warning off in Settings a reactivation posts nothing.
        tray.put(app.getString(R.string.pref_warning_GPS), false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A second start command, with start ID 2, acts as the reactivation.
        service.startCommand(0, 2);
        assertNull(notifications.getNotification(17));
    }

    @Test
    public void bootOpensTheAppOnlyWithAutostart() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Autostart is off by default, so boot starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_autostart), true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(FenneNexActivity.class.getName(), start.getComponent().getClassName());
        // The start comes from a receiver rather than an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void exitCancelsTheReactivationAlarmAndStopsEverything() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // The first start command left a repeating alarm every fifteen minutes, aimed back at
        // Reactivate.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
        assertEquals(Reactivate.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The owner info is shown before the exit so its removal can be checked.
        assertNotNull(notifications.getNotification(5488));

        // What the main screen's exit menu does
        alarmManager.cancel(PendingIntent.getService(app, 0, new Intent(app, Reactivate.class), PendingIntent.FLAG_CANCEL_CURRENT));
        service.destroy();

        // Either outcome is accepted: the alarm removed from the schedule, or its operation marked
        // canceled.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty() || shadowOf(alarm.operation).isCanceled());
        // After destroy, no location listener may remain and the 5488 notification must be gone.
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        assertNull(notifications.getNotification(5488));
        // A later screen-off posts nothing, so the receiver went away with the service.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(5488));
    }
}
