/*
 * Tests the main screen FenneNexActivity and the screens around it: splash, start-up dialogs,
 * buttons, menu, exit and info pages. setUp marks the licence agreed and the version as current
 * and grants every permission the manifest requests, so launches show no dialogs unless a test
 * changes those values. Robolectric records activity and service starts without running them, and
 * the helpers drain those queues. Checks therefore compare the next recorded intent with what a
 * click should start. Robolectric gives each test a fresh application and fresh preferences, so
 * counters such as launches start from zero.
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
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.fennenex.itracing2.BluetoothLEService;
import de.fennenex.itracing2.devices.DevicesActivity;
import de.fennenex.itracing2.receivers.LinkBackground;
import de.fennenex.nearbyPOI.NearbyPOIActivity;
import de.fennenex.reminder.LicencesActivity;
import de.fennenex.reminder.Remindly_Main_Activity;
import de.fennenex.sleeptimer.SleepTimerActivity;
import de.fennenex.voiceactivation.SpeechActivationService;
import net.grandcentrix.tray.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // licence agreed and version seen: no start-up dialogs unless a test wants them
        prefs.edit().putBoolean("agreed", true).putString("version", "1.0").commit();
        // The permissions are read from the app's own package info, so the grant follows the
        // manifest.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * Idles the looper so start-up work finishes, then clears the recorded starts. next() then
     * returns only what the test triggers.
     */
    FenneNexActivity start() {
        FenneNexActivity activity = Robolectric.buildActivity(FenneNexActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    /**
     * Idling after the click runs handlers the click posted, such as a dialog's start of a call.
     */
    static void press(android.view.View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainScreen() {
        // A promo code in the store makes the splash show the licence label.
        new AppPreferences(app).put("promocode", "partneroffice");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("License to:", ((TextView) splash.findViewById(R.id.splashscreen_partner)).getText().toString());
        // Nothing starts before the delay. Idling two seconds of main-looper time opens the main
        // screen and finishes the splash.
        assertNull(next());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(FenneNexActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachButtonStartsItsScreen() {
        FenneNexActivity activity = start();
        // Each row pairs a button id with the activity its click must start, and each click's
        // intent must be the next one recorded.
        Object[][] table = {
                {R.id.button, Remindly_Main_Activity.class}, {R.id.button2, PanicActivity.class},
                {R.id.button3, DMButtonActivity.class}, {R.id.button4, GPSMapActivity.class},
                {R.id.button5, BatteryActivity.class}, {R.id.button6, SleepTimerActivity.class},
                {R.id.button7, DevicesActivity.class}, {R.id.button8, VoiceActivity.class},
                {R.id.button9, FallDetectionActivity.class}, {R.id.button_user, AddContactActivity.class},
                {R.id.button_settings, Preferences.class}, {R.id.button_locationpic, NearbyPOIActivity.class}};
        for (Object[] row : table) {
            activity.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void emergencyCallDialogCallsTheStoredNumber() {
        // The three numbers come from preferences. The police and ambulance numbers are also shown
        // on the screen.
        prefs.edit().putString("pref_police", "110").putString("pref_fire", "112").putString("pref_ambulance", "19222").commit();
        FenneNexActivity activity = start();
        assertEquals("110", ((TextView) activity.findViewById(R.id.textView7)).getText().toString());
        assertEquals("19222", ((TextView) activity.findViewById(R.id.textView9)).getText().toString());
        int[] buttons = {R.id.button10, R.id.button11, R.id.button12};
        String[] numbers = {"110", "112", "19222"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Each dialog ends its message with the button's number, and confirming it starts a
            // direct call to that number.
            assertTrue(shadowOf(dialog).getMessage().toString().endsWith(": " + numbers[i]));
            press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            Intent call = next();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + numbers[i], call.getDataString());
        }
    }

    @Test
    public void flashlightTogglesTorchAndColour() {
        // The flash feature is set before start. The camera is added only after start, so the lamp
        // must look up cameras when it is clicked.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        FenneNexActivity activity = start();
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Button lamp = activity.findViewById(R.id.button_lamp);
        lamp.performClick();
        assertTrue(shadowOf(activity.getSystemService(CameraManager.class)).getTorchMode("0"));
        // The lamp text is green while the torch is on and grey once it is off.
        assertEquals(Color.parseColor("#00ff00"), lamp.getCurrentTextColor());
        lamp.performClick();
        assertFalse(shadowOf(activity.getSystemService(CameraManager.class)).getTorchMode("0"));
        assertEquals(Color.parseColor("#444444"), lamp.getCurrentTextColor());
    }

    @Test
    public void buttonColoursFollowPreferencesAndTagsRunTheService() {
        // The stored toggle turns button4 green while button5 stays white. One stored tag turns
        // button7 green and starts the tag service.
        new AppPreferences(app).put("togglebtn_radius", true);
        prefs.edit().putInt("NRDEVICES", 1).commit();
        FenneNexActivity activity = start();
        assertEquals(Color.parseColor("#00ff00"), ((Button) activity.findViewById(R.id.button4)).getCurrentTextColor());
        assertEquals(Color.parseColor("#ffffff"), ((Button) activity.findViewById(R.id.button5)).getCurrentTextColor());
        assertEquals(Color.parseColor("#00ff00"), ((Button) activity.findViewById(R.id.button7)).getCurrentTextColor());
        assertTrue(startedServices().contains(BluetoothLEService.class.getName()));

        // With the count back at zero, a new launch stops the tag service.
        prefs.edit().putInt("NRDEVICES", 0).commit();
        Robolectric.buildActivity(FenneNexActivity.class).setup();
        assertTrue(stoppedServices().contains(BluetoothLEService.class.getName()));
    }

    /**
     * Empties the recorded start queue and returns the class names in start order. The stop helper
     * below works the same way on the stop queue.
     */
    List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    List<String> stoppedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void menuItemsDoTheirJobs() {
        FenneNexActivity activity = start();
        Object[][] table = {
                {R.id.action_dataprivacy, DataprivacyActivity.class}, {R.id.action_impressum, ImpressumActivity.class},
                {R.id.action_inappbilling, InAppBilling.class}, {R.id.action_licenses, LicencesActivity.class},
                {R.id.action_options, Preferences.class}};
        for (Object[] row : table) {
            // clickMenuItem returns true only when the activity handled the item, and each handled
            // item must start its screen.
            assertTrue(shadowOf(activity).clickMenuItem((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), next().getComponent().getClassName());
        }
        shadowOf(activity).clickMenuItem(R.id.action_webiste);
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.app-homepage.example", web.getDataString());
        // Sharing goes through a chooser. The share intent itself travels in EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.shareTextWA), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitStopsServicesAndEndsTheTask() {
        FenneNexActivity activity = start();
        // Drains the start queue before exiting. Only the stop queue is checked afterwards.
        startedServices();
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertExited(activity);
    }

    /**
     * The exit path must stop all seven listed services, disable the link receiver and start
     * ExitActivity with FLAG_ACTIVITY_CLEAR_TASK. It must also finish this activity, and
     * ExitActivity finishes itself on create.
     */
    void assertExited(FenneNexActivity activity) {
        List<String> stopped = stoppedServices();
        for (Class<?> c : new Class<?>[] {Reactivate.class, BatteryService.class, GPSMapService.class, PanicService.class,
                SpeechActivationService.class, FallDetectorService.class, BluetoothLEService.class}) {
            assertTrue(c.getName(), stopped.contains(c.getName()));
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, LinkBackground.class)));
        Intent exit = next();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
    }

    @Test
    public void licenceDialogAgreeStoresIt() {
        // Clearing the agreement makes start-up show the licence dialog. Agreeing stores it, and
        // declining takes the same exit path as the menu.
        prefs.edit().putBoolean("agreed", false).commit();
        start();
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(prefs.getBoolean("agreed", false));
    }

    @Test
    public void licenceDialogDeclineExitsTheApp() {
        prefs.edit().putBoolean("agreed", false).commit();
        FenneNexActivity activity = start();
        startedServices();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dlg_licenseagree_title), shadowOf(dialog).getTitle().toString());
        press(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(prefs.getBoolean("agreed", true));
        assertExited(activity);
    }

    @Test
    public void newVersionOpensSettingsOnceAndShowsWhatsNew() {
        // An older stored version opens settings once, with the EXIT extra, stores the current
        // version and shows the changes dialog.
        prefs.edit().putString("version", "0.9").commit();
        FenneNexActivity activity = Robolectric.buildActivity(FenneNexActivity.class).setup().get();
        Intent settings = next();
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("EXIT", false));
        assertEquals("1.0", prefs.getString("version", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.newversion_changes), shadowOf(dialog).getMessage().toString());

        // Resetting the shadow's dialog record keeps the first launch's dialog from being found.
        // The second launch must show none and start no settings screen.
        ShadowAlertDialog.reset();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(FenneNexActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (Intent i; (i = next()) != null; ) assertFalse(new ComponentName(app, Preferences.class).equals(i.getComponent()));
    }

    @Test
    public void rateDialogAfterFiveLaunchesOpensTheStoreAndOptsOut() {
        // The first four launches show no dialog. The fifth shows the rating dialog, whose
        // positive button opens the store page.
        for (int i = 0; i < 4; i++) {
            Robolectric.buildActivity(FenneNexActivity.class).setup();
            assertNull(ShadowDialog.getLatestDialog());
        }
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        press(((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=de.fennenex", store.getDataString());

        ShadowDialog.reset();
        // After the store was opened, a sixth launch shows no rating dialog.
        Robolectric.buildActivity(FenneNexActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void billingErrorIsShown() {
        FenneNexActivity activity = start();
        // Billing errors are shown with an "Error: " prefix.
        activity.showError("no store");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error: no store", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void infoScreensShowTheirTextAndGoBack() {
        ImpressumActivity impressum = Robolectric.buildActivity(ImpressumActivity.class).setup().get();
        String text = ((TextView) impressum.findViewById(R.id.licenses_text_view)).getText().toString();
        // The text is the app name, the version, a blank line and the impressum text.
        assertEquals(impressum.getString(R.string.app_name) + " v1.0\n\n" + impressum.getString(R.string.impressum_text), text);
        android.view.ViewGroup toolbar = impressum.findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is its navigation button, and clicking it finishes the
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(impressum.isFinishing());
        DataprivacyActivity privacy = Robolectric.buildActivity(DataprivacyActivity.class).setup().get();
        assertTrue(((TextView) privacy.findViewById(R.id.licenses_text_view)).getText().toString().startsWith("Data privacy"));

        LicencesActivity licences = Robolectric.buildActivity(LicencesActivity.class).setup().get();
        // The licences fragment and its dialog appear only after the main looper has run.
        ShadowLooper.idleMainLooper();
        assertNotNull(licences.getSupportFragmentManager().findFragmentByTag("licenses"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
