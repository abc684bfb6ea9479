package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.widget.Button;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Dead-man button (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class DMButtonTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_timeout), "10")
                .putString(app.getString(R.string.pref_smsmessage_deadmen), "No answer").commit();
        // SmsManager.getDefault() is one object for all tests
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        WakeLockManager.releaseWakeLock();
        WakeLockManager.reenableKeyguard();
    }

    private void contact() {
        AppPreferences p = new AppPreferences(app);
        p.put("CONTACTONENUMBER", "0123456");
        p.put("C1TCBX", true);
        p.put("C1CCBX", true);
    }

    private Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (cls == null ? Intent.ACTION_CALL.equals(i.getAction())
                    : i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private static void touch(Button b, int action) {
        b.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    private boolean notified() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7) != null;
    }

    @Test
    public void holdingAndReleasingTheButtonOpensTheAlarmWhoseCountdownCalls() {
        contact();
        DMButtonActivity screen = Robolectric.buildActivity(DMButtonActivity.class).setup().get();
        Button button = screen.findViewById(R.id.dmbutton);
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(app.getString(R.string.dm_button_text2), button.getText().toString());
        assertEquals(Color.YELLOW, ((ColorDrawable) button.getBackground()).getColor());
        assertNull(started(DMButtonAlarmActivity.class));
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(app.getString(R.string.dm_button_text3), button.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) button.getBackground()).getColor());
        Intent alarm = started(DMButtonAlarmActivity.class);
        assertNotNull(alarm);
        assertNotNull(WakeLockManager.wakeLock);

        DMButtonAlarmActivity alarmScreen = Robolectric.buildActivity(DMButtonAlarmActivity.class, alarm).setup().get();
        assertTrue(notified());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(started(null));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("tel:0123456", started(null).getData().toString());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0123456", sms.getDestinationAddress());
        assertEquals("No answer ", sms.getText());
        assertTrue(alarmScreen.isFinishing());
        assertTrue(!notified());
    }

    @Test
    public void okBeforeTheEndSendsNothing() {
        contact();
        DMButtonAlarmActivity alarmScreen = Robolectric.buildActivity(DMButtonAlarmActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        alarmScreen.findViewById(R.id.okbutton).performClick();
        assertTrue(alarmScreen.isFinishing());
        assertTrue(!notified());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(started(null));
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void withoutSmsContactTheButtonOnlyShowsItsMessage() {
        DMButtonActivity screen = Robolectric.buildActivity(DMButtonActivity.class).setup().get();
        Button button = screen.findViewById(R.id.dmbutton);
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(app.getString(R.string.please_select_smsnumber), ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(app.getString(R.string.dm_button_text1), button.getText().toString());
        assertNull(started(DMButtonAlarmActivity.class));
    }
}
