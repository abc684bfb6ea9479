/*
 * Runs a speech recognition loop inside a service: onCreate builds the trigger word set and the
 * recognizer and starts the first session, each final result or error starts the next session, and
 * onDestroy ends the loop. A final result with a phrase containing a trigger word, compared
 * through NormalizedWordSet and SpokenPhrase, raises alarm, which takes a wake lock and opens the
 * alarm screen. onStartCommand only decides whether the service runs in the foreground with an
 * ongoing notification, and asks to be recreated if killed.
 */
package de.fennenex.voiceactivation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

import de.fennenex.R;
import de.fennenex.VoiceActivity;
import de.fennenex.VoiceAlarmActivity;
import de.fennenex.WakeLockManager;

import net.grandcentrix.tray.AppPreferences;

/**
 * Listens with the speech recognizer again and again. A phrase holding one of the trigger words
 * (R.array.voice_trigger_words) opens VoiceAlarmActivity.
 */
public class SpeechActivationService extends Service implements RecognitionListener {

    SpeechRecognizer recognizer;
    NormalizedWordSet triggerWords;
    /**
     * Holds the delayed restarts scheduled by onError.
     */
    final Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The "default" channel must exist before onStartCommand posts the foreground
        // notification.
        this.createNotificationChannel(this.getBaseContext());

        triggerWords = new NormalizedWordSet(getResources().getStringArray(R.array.voice_trigger_words));

        // Created once per service, so further starts from VoiceActivity don't add recognizers.
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(this);
        startListening();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SpeechActivation Service", "onStart");

        net.grandcentrix.tray.core.Preferences appPreferences = new AppPreferences(getBaseContext());
        // The notification is shown unless this preference is set to false; without it the service
        // stays in the background.
        if (appPreferences.getBoolean("show_persistent_notification", true)) {
            Intent notificationIntent = new Intent(this.getBaseContext(), VoiceActivity.class);
            // Tapping the notification opens VoiceActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this, "default")
                    .setContentTitle(this.getResources().getString(R.string.app_name))
                    .setTicker(this.getResources().getString(R.string.app_name))
                    .setContentText(this.getText(R.string.voice_running))
                    .setSmallIcon(R.drawable.icon_p)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();

            startForeground(5821, notification);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then builds a fresh recognizer so listening resumes; the intent is never read, so a
        // restart with a null intent takes the same path.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending retries are removed first, so none of them calls startListening on the destroyed
        // recognizer.
        handler.removeCallbacksAndMessages(null);
        recognizer.destroy();
        super.onDestroy();
    }

    void startListening() {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        recognizer.startListening(recognizerIntent);
    }

    void alarm() {
        Log.d("SpeechActivation Service", "ALARM()");
        WakeLockManager.acquireWakeLock(this.getBaseContext());

        Intent alarmIntent = new Intent(this.getBaseContext(), VoiceAlarmActivity.class);
        // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses an
        // alarm screen already on top instead of stacking another.
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.getBaseContext().startActivity(alarmIntent);
    }

    @Override
    public void onResults(Bundle results) {
        List<String> phrases = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (phrases != null) {
            for (String text : phrases) {
                // Each candidate phrase is split into words and matched against the trigger set;
                // the first match raises one alarm and the remaining phrases are not checked.
                if (triggerWords.containsAny(new SpokenPhrase(text).getWords())) {
                    alarm();
                    break;
                }
            }
        }
        // The recognizer hears one utterance per session, so listening starts again.
        startListening();
    }

    @Override
    public void onError(int error) {
        // Also "no match" and "speech timeout" end up here; a busy recognizer needs a short pause.
        recognizer.cancel();
        // The retry waits one second on the main thread instead of restarting at once.
        handler.postDelayed(this::startListening, 1000);
    }

    /**
     * RecognitionListener requires these callbacks; the loop is driven only by onResults and
     * onError.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    public void createNotificationChannel(Context context) {
        // Android 8.0 requires notification channel set in advance
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("default",
                "Channel name",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Channel description");
        // Creating a channel whose id already exists adds no second one, so each service creation
        // may call this.
        manager.createNotificationChannel(channel);
    }
}
