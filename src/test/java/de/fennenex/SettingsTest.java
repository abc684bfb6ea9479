/*
 * Robolectric tests for the settings screen Preferences and the screens it leads to. Each test
 * starts from a freshly built Preferences activity and the PreferenceFragment it places in
 * android.R.id.content; tests change preferences through their API and read the results from Tray,
 * the default SharedPreferences, started intents and toasts. The mail test starts AuthActivity,
 * and the ringtone test follows the dialog into CopyringtoneActivity, whose MediaStore inserts are
 * recorded by the content resolver. The class-level hooks set the media-provider property before
 * the tests run and clear it after.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import net.grandcentrix.tray.AppPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import de.fennenex.helper.AuthActivity;

/** The settings screen, its copy into Tray, the test mail and the alarm sounds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // Robolectric's fake MediaStore follows scoped storage (API 29+ targets) and refuses _data; the
    // app targets 28, where inserting _data is how a file is listed. Without the fake the resolver
    // records the inserts.
    @BeforeClass
    public static void legacyMediaStore() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void restoreMediaStore() {
        // Clearing the property keeps the setting from carrying over to test classes run later in
        // the same JVM.
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    private Application app;
    /**
     * Both are rebuilt by openScreen before each test; pref looks keys up in fragment.
     */
    private Preferences screen;
    private PreferenceFragment fragment;

    @Before
    public void openScreen() {
        app = RuntimeEnvironment.getApplication();
        // Built with an explicit intent, as exitExtraClosesTheScreen does with its extra. The
        // looper is idled so the fragment transaction has run before findFragmentById.
        screen = Robolectric.buildActivity(Preferences.class, new Intent(app, Preferences.class)).setup().get();
        ShadowLooper.idleMainLooper();
        fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Turns a string resource id into its key text and looks that preference up; the result is
     * null if the screen lacks the key.
     */
    private Object pref(int key) {
        return fragment.findPreference(app.getString(key));
    }

    @Test
    public void screenHoldsEveryKeyTheAppReads() {
        int[] keys = {R.string.pref_police, R.string.pref_fire, R.string.pref_ambulance, R.string.pref_doc,
                R.string.pref_alarmsound, R.string.pref_timeout, R.string.pref_wakescreen,
                R.string.pref_smsmessage_panic, R.string.pref_smsmessage_deadmen, R.string.pref_smsmessage_radius,
                R.string.pref_smsmessage_battery, R.string.pref_smsmessage_timer, R.string.pref_smscoordinates,
                R.string.pref_datetime, R.string.pref_autostart, R.string.pref_warning_GPS,
                R.string.pref_warning_signalstrength, R.string.pref_show_persistent_notification,
                R.string.pref_show_lockscreen_userinfo, R.string.pref_key_userinfo_owner,
                R.string.pref_key_userinfo_medical, R.string.pref_key_userinfo_medicine,
                R.string.pref_key_userinfo_emcontact_name, R.string.pref_key_userinfo_emcontact_tel,
                R.string.pref_warning_reset, R.string.pref_timeou_treset, R.string.pref_5timespowerbutton,
                R.string.pref_warning_prealarm};
        for (int key : keys) {
            // The key text is the failure message, so a missing preference is named in the report.
            assertNotNull(app.getString(key), pref(key));
        }
        // These keys are checked as plain literal strings, not as resources.
        for (String literal : new String[] {"pref_send_email", "pref_email_adr", "pref_email_subject_name", "pref_alarmsound"}) {
            assertNotNull(literal, fragment.findPreference(literal));
        }
        assertTrue(fragment.findPreference("install_ringtone") instanceof DialogPreference_installringtone);
        // Opening the screen stores the defaults the alarm screens read.
        assertEquals("60", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_timeout), null));
    }

    @Test
    public void aChangeCopiesTheSettingsIntoTray() {
        ((CheckBoxPreference) pref(R.string.pref_5timespowerbutton)).setChecked(true);
        ((CheckBoxPreference) pref(R.string.pref_show_persistent_notification)).setChecked(false);
        ((EditTextPreference) pref(R.string.pref_key_userinfo_owner)).setText("Erika Muster");

        // Values not set above, such as the reset timeout "10" and the GPS warning true, are also
        // in Tray, so the change copies the whole set, not just the changed key.
        AppPreferences tray = new AppPreferences(app);
        // The literal keys PanicPowerReceiver and the services read
        assertTrue(tray.getBoolean("pref_5timespowerbutton", false));
        assertFalse(tray.getBoolean("show_persistent_notification", true));
        assertEquals("Erika Muster", tray.getString(app.getString(R.string.pref_key_userinfo_owner), null));
        assertEquals("10", tray.getString("pref_timeou_treset", null));
        assertTrue(tray.getBoolean(app.getString(R.string.pref_warning_GPS), false));
        // None of these keys opens another screen, unlike the lockscreen info switch tested next.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockscreenInfoChangeOpensTheNotificationSettings() {
        ((CheckBoxPreference) pref(R.string.pref_show_lockscreen_userinfo)).setChecked(false);

        // Turning lockscreen info off shows a hint toast and starts the system notification
        // settings for this package; the new value still reaches Tray.
        assertEquals(app.getString(R.string.notification_setup_text), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertFalse(new AppPreferences(app).getBoolean(app.getString(R.string.pref_show_lockscreen_userinfo), true));
    }

    @Test
    public void exitExtraClosesTheScreen() {
        Intent exit = new Intent(app, Preferences.class).putExtra("EXIT", true);
        // With EXIT set, the screen finishes during its own setup.
        assertTrue(Robolectric.buildActivity(Preferences.class, exit).setup().get().isFinishing());
    }

    @Test
    public void testMailButtonWithoutAndWithAddress() {
        // The stored point is what the test mail refers to. 52.5 and 13.25 are exact in float, so
        // they print as written in the expected query.
        new AppPreferences(app).put("POINT_LATITUDE_KEY", 52.5f);
        new AppPreferences(app).put("POINT_LONGITUDE_KEY", 13.25f);

        // The button of the preference layout calls Preferences.sendMail through android:onClick.
        fragment.findPreference("send_test_mail").getView(null, new FrameLayout(screen)).performClick();
        // Without an address, the click only shows a toast and starts nothing.
        assertEquals(app.getString(R.string.pref_email_nomail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditTextPreference) fragment.findPreference("pref_email_adr")).setText("help@example.org");
        fragment.findPreference("send_test_mail").getView(null, new FrameLayout(screen)).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("help@example.org", mail.getStringExtra("mailto"));
        assertEquals(app.getString(R.string.settings_email_subject_name_default), mail.getStringExtra("subject"));
        assertTrue(mail.getStringExtra("text"), mail.getStringExtra("text").startsWith(
                app.getString(R.string.pref_email_testmessage) + " http://maps.google.com/maps?q=52.5,13.25 "));
    }

    @Test
    public void installDialogCopiesTheFourteenSoundsAndListsThemInMediaStore() {
        DialogPreference_installringtone install = (DialogPreference_installringtone) fragment.findPreference("install_ringtone");
        // Clicking the preference opens its dialog; the positive button starts
        // CopyringtoneActivity.
        install.performClick(fragment.getPreferenceScreen());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent copy = shadowOf(app).getNextStartedActivity();
        assertEquals(CopyringtoneActivity.class.getName(), copy.getComponent().getClassName());

        // Building the copier runs the copy during setup, so the inserts can be read right after.
        CopyringtoneActivity copier = Robolectric.buildActivity(CopyringtoneActivity.class, copy).setup().get();

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(copier.getContentResolver()).getInsertStatements();
        // One insert per sound, 14 in all. Each row's _data must name a non-empty file in
        // media/alarms of external storage, called after the row's title plus .mp3, typed
        // audio/mpeg, marked as an alarm and sent to the media authority.
        assertEquals(14, inserts.size());
        File alarms = new File(Environment.getExternalStorageDirectory(), "media/alarms");
        for (ShadowContentResolver.InsertStatement insert : inserts) {
            ContentValues row = insert.getContentValues();
            File sound = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(alarms.getAbsolutePath(), sound.getParentFile().getAbsolutePath());
            assertTrue(sound.getName(), sound.length() > 0);
            assertEquals(row.getAsString(MediaStore.MediaColumns.TITLE) + ".mp3", sound.getName());
            assertEquals("audio/mpeg", row.getAsString(MediaStore.Audio.Media.MIME_TYPE));
            assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
            assertEquals("media", insert.getUri().getAuthority());
        }
        // The last insert, index 13, must be sos_woopwoop, so the copy order is fixed.
        assertEquals("sos_woopwoop", inserts.get(13).getContentValues().getAsString(MediaStore.MediaColumns.TITLE));
        // After copying, a success toast is shown and the settings screen is started again.
        assertEquals(app.getString(R.string.ringtoneinstall_OK), ShadowToast.getTextOfLatestToast());
        assertEquals(Preferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
