/*
 * Drives the voice alarm and fall detection end to end under Robolectric. Switches in the
 * activities start services. Simulated speech results or accelerometer samples then open alarm
 * activities, and advancing the main looper past the countdown checks that a call and an SMS go to
 * contact one. setUp grants the permissions, stores the contact and preferences, registers a
 * speech recognition service and an accelerometer, and clears the shared SmsManager record, which
 * every test relies on. voiceOn and fallOn start the real services from the recorded intents, hear
 * and sample feed them input, and assertCalled checks the outgoing call.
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
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.widget.Switch;

import de.fennenex.voiceactivation.SpeechActivationService;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Voice alarm and fall detection. */
@RunWith(RobolectricTestRunner.class)
public class VoiceFallTest {

    private Application app;
    /**
     * Tray preferences read by the app code; tests change them before building an activity, for
     * example C1TCBX set to false makes the voice switch refuse.
     */
    private AppPreferences tray;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // All permissions are granted up front so the call, SMS, microphone and location checks
        // pass in every test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
        tray = new AppPreferences(app);
        tray.put("CONTACTONENUMBER", "+4917012345");
        // With C1TCBX false the voice switch stays off and shows please_select_smsnumber, as
        // voiceSwitchNeedsSmsContactAndSpeechRecognition checks.
        tray.put("C1TCBX", true);
        tray.put("C1CCBX", true);
        // The countdown length and the panic SMS text come from default shared preferences, not
        // Tray; commit() writes at once, so activities built later read "5" and "Notfall".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_timeout", "5").putString("pref_smsmessage_panic", "Notfall").commit();
        // a speech recognition service on the phone
        ComponentName recognition = new ComponentName("com.example.speech", "com.example.speech.Recognition");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognition);
        // A service answering the RecognitionService intent is what lets speech recognition count
        // as available; removing it later yields the no_speech_available toast.
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognition, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        sensorManager = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adds a shadow accelerometer so the fall service finds one, and sample() can send events
        // from it.
        shadowOf(sensorManager).addSensor(accelerometer);
        // SmsManager.getDefault() is one object for all tests
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private Switch voiceSwitch(VoiceActivity activity) {
        // Runs posted main-thread work first, so the activity has finished its setup before the
        // switch is read or clicked.
        ShadowLooper.idleMainLooper();
        return activity.voiceSwitch;
    }

    /** Switches the voice alarm on and runs the service it starts. */
    private ServiceController<SpeechActivationService> voiceOn(VoiceActivity activity) {
        voiceSwitch(activity).performClick();
        // Robolectric only records startService; the intent is taken from the queue and the
        // service is built and started by hand with startId 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SpeechActivationService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(SpeechActivationService.class, started).create().startCommand(0, 1);
    }

    private void hear(String phrase) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        // Delivers the phrase as the only recognition result to the newest recognizer, so the
        // service must already have created one.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private void assertCalled() {
        // Pops the next started activity, so any activity started earlier, such as the alarm
        // screen, must already have been taken off the queue.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+4917012345", call.getDataString());
    }

    @Test
    public void voiceTriggerWordOpensAlarmWhoseCountdownCalls() {
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        voiceOn(activity);
        // Switching on is saved in Tray under togglebtn_onoff_voice.
        assertTrue(tray.getBoolean("togglebtn_onoff_voice", false));

        // The trigger word sits mid-phrase and in capitals, and it must still be recognised.
        hear("ich brauche HILFE bitte");
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        // The service starts the alarm from a non-activity context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        VoiceAlarmActivity alarmActivity = Robolectric.buildActivity(VoiceAlarmActivity.class, alarm).setup().get();
        // Six seconds passes the 5-second pref_timeout, so the countdown has run out and the call
        // and SMS have gone.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertCalled();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+4917012345", sms.getDestinationAddress());
        // The expected text is the panic message with one trailing space.
        assertEquals("Notfall ", sms.getText());
        assertTrue(alarmActivity.isFinishing());
    }

    @Test
    public void voicePhraseWithoutTriggerListensOnAndSwitchOffStops() {
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        ServiceController<SpeechActivationService> service = voiceOn(activity);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The service started listening with a speech recognition intent.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());

        // a new start (menu rebuild, resume) keeps the one recognizer
        service.startCommand(0, 2);
        // A repeated start must reuse the recognizer instead of creating a second one.
        assertEquals(recognizer, ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        hear("wie spät ist es");
        // A phrase without the trigger word starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // after an error it listens again after a pause, and still hears the trigger word
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
        // Two seconds covers the pause the service takes before it listens again after the busy
        // error.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        hear("Hilfe");
        assertEquals(VoiceAlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        voiceSwitch(activity).performClick();
        assertFalse(tray.getBoolean("togglebtn_onoff_voice", true));
        // Switching off saves the flag as false and stops the service; Robolectric only records
        // the stop, so destroy() is called by hand, and the recognizer must be destroyed then.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SpeechActivationService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void voiceSwitchNeedsSmsContactAndSpeechRecognition() {
        // Without the SMS contact flag the click must leave the switch unchecked, start no service
        // and show a toast.
        tray.put("C1TCBX", false);
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        voiceSwitch(activity).performClick();
        assertFalse(activity.voiceSwitch.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.please_select_smsnumber), ShadowToast.getTextOfLatestToast());

        tray.put("C1TCBX", true);
        // With the contact restored but no recognition service, the switch must still refuse, now
        // with the no_speech_available toast.
        shadowOf(app.getPackageManager()).removeService(new ComponentName("com.example.speech", "com.example.speech.Recognition"));
        voiceSwitch(activity).performClick();
        assertFalse(tray.getBoolean("togglebtn_onoff_voice", true));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.no_speech_available), ShadowToast.getTextOfLatestToast());
    }

    /** Switches fall detection on, runs the service it starts and returns it. */
    private ServiceController<FallDetectorService> fallOn() {
        FallDetectionActivity activity = Robolectric.buildActivity(FallDetectionActivity.class).setup().get();
        // Lets the activity finish its setup before the click, as voiceSwitch does for the voice
        // screen.
        ShadowLooper.idleMainLooper();
        activity.fallSwitch.performClick();
        assertTrue(tray.getBoolean("togglebtn_onoff_fall", false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FallDetectorService.class.getName(), started.getComponent().getClassName());
        // The service is built from the recorded intent, as in voiceOn.
        return Robolectric.buildService(FallDetectorService.class, started).create().startCommand(0, 1);
    }

    private void sample(float x, float y, float z) {
        // Sends one accelerometer reading in m/s² to every listener registered with the shadow
        // SensorManager.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    /** Steady samples open nothing; an impact and rest open the fall alarm, which is returned. */
    private ActivityController<FallDetectionAlarmActivity> fall() {
        // Sixty readings at rest, magnitude about 9.82 (sqrt(0.09 + 96.04 + 0.25)), roughly
        // gravity, must open nothing.
        for (int i = 0; i < 60; i++) {
            sample(0.3f, 9.8f, 0.5f);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        // An impact of magnitude about 59.4 (sqrt(400 + 3025 + 100)), about six times gravity,
        // followed by one reading at rest must open the fall alarm.
        sample(20f, 55f, 10f);
        sample(0.3f, 9.8f, 0.5f);
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(FallDetectionAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        // Returns the controller, not the activity, so fallOkStopsAlarmWithoutSending can drive
        // the later lifecycle steps.
        return Robolectric.buildActivity(FallDetectionAlarmActivity.class, alarm).setup();
    }

    @Test
    public void fallOpensAlarmWhoseCountdownCalls() {
        fallOn();
        FallDetectionAlarmActivity alarm = fall().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notification 22 is shown while the alarm runs and must be gone once the countdown has
        // finished.
        assertNotNull(shadowOf(notifications).getNotification(22));

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertCalled();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+4917012345", sms.getDestinationAddress());
        assertEquals("Notfall ", sms.getText());
        assertTrue(alarm.isFinishing());
        assertNull(shadowOf(notifications).getNotification(22));
    }

    @Test
    public void fallOkStopsAlarmWithoutSending() {
        fallOn();
        ActivityController<FallDetectionAlarmActivity> alarm = fall();
        // Pressing OK must finish the alarm before the countdown ends.
        alarm.get().findViewById(R.id.okbutton).performClick();
        assertTrue(alarm.get().isFinishing());
        // what the system does with a finishing activity
        alarm.pause().stop().destroy();
        assertFalse(shadowOf((Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Even after the 5-second countdown would have ended, no call activity starts and no SMS
        // is sent.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull("no SMS", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void fallServiceKeepsOneListenerAlsoWithoutPersistentNotification() {
        // With the persistent notification turned off, a second start must still leave exactly one
        // sensor listener, and destroy must remove it.
        tray.put("show_persistent_notification", false);
        ServiceController<FallDetectorService> service = fallOn();
        service.startCommand(0, 2);
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        service.destroy();
        assertEquals(0, shadowOf(sensorManager).getListeners().size());
    }

    @Test
    public void alarmScreensRunWithoutLocationAndOnAMutedRinger() {
        assertEquals(3, AlarmConditions.calls(app, VoiceAlarmActivity.class, 6));
        assertEquals(3, AlarmConditions.calls(app, FallDetectionAlarmActivity.class, 6));
    }
}
