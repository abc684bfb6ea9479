package de.fennenex;

import android.content.Context;
import android.location.Location;
import android.speech.SpeechRecognizer;

import net.grandcentrix.tray.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the emergency contacts and the last stored position from the app's Tray store.
 */
public final class AlarmStore {

    private static final String[] CONTACTS = {"ONE", "TWO", "THREE"};

    private AlarmStore() {
    }

    /** The numbers of the contacts to call, in contact order, as "tel:" URIs. */
    public static List<String> callUris(Context context) {
        List<String> numbers = new ArrayList<>();
        for (String number : numbers(context, "CCBX")) {
            numbers.add("tel:" + number);
        }
        return numbers;
    }

    /** True when no contact is set to get the SMS. */
    public static Boolean noSmsContact(Context context) {
        return smsNumbers(context).isEmpty();
    }

    /** The contacts' e-mail addresses. */
    public static List<String> emailAddresses(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        List<String> emails = new ArrayList<>();
        for (String contact : CONTACTS) {
            String email = prefs.getString("CONTACT" + contact + "EMAIL", "");
            if (email != null && !email.isEmpty()) {
                emails.add(email);
            }
        }
        return emails;
    }

    /** Whether speech recognition is available. */
    public static Boolean speechAvailable(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    /** The numbers of the contacts to send the SMS to, in contact order. */
    public static List<String> smsNumbers(Context context) {
        return numbers(context, "TCBX");
    }

    /** The last stored position; 0, 0 before any was stored. */
    public static Location lastLocation(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        Location location = new Location("stored");
        location.setLatitude(prefs.getFloat("POINT_LATITUDE_KEY", 0f));
        location.setLongitude(prefs.getFloat("POINT_LONGITUDE_KEY", 0f));
        return location;
    }

    private static List<String> numbers(Context context, String checkBox) {
        AppPreferences prefs = new AppPreferences(context);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < CONTACTS.length; i++) {
            String number = prefs.getString("CONTACT" + CONTACTS[i] + "NUMBER", "");
            if (number != null && !number.isEmpty() && prefs.getBoolean("C" + (i + 1) + checkBox, false)) {
                numbers.add(number);
            }
        }
        return numbers;
    }
}
