/*
 * Collects speech-recognizer language details from a broadcast's result extras. onReceive stores
 * the preferred language and the list of supported languages when each key is present, and the
 * getters and toString read them afterwards. A key missing from a later result leaves the earlier
 * value in place.
 */
package de.fennenex.voiceactivation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.List;

public class LanguageDetailsChecker extends BroadcastReceiver {


        private List supportedLanguages;

        private String languagePreference;

        public String getLanguagePreference() {
            return languagePreference;
        }

    public List getSupportedLanguages() {
        return supportedLanguages;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Passing true yields an empty bundle when no result extras exist, so the containsKey
        // checks get a bundle to test.
        Bundle results = getResultExtras(true);
        if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
            languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
        }
        if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
            supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
        }

    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Language Preference: ").append(getLanguagePreference()).append("\n");
        sb.append("languages supported: ").append("\n");
        // Each supported language goes on its own line with one leading space.
        for (String language : (List<String>)getSupportedLanguages()) {
            sb.append(" ").append(language).append("\n");
        }

        return sb.toString();

    }
}
