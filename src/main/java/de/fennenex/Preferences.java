/*
 * Hosts the app settings as a SettingsFragment inside a portrait PreferenceActivity with slide
 * transitions on entry and on back. sendMail builds a test message from a string resource.
 * Depending on two switches it adds a map link for the last stored location and a formatted
 * timestamp, then hands text, subject and recipient to AuthActivity. If the activity is reopened
 * from the recents list, onResume also starts FenneNexActivity, and an EXIT extra closes it right
 * after creation.
 */
package de.fennenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import de.fennenex.helper.AuthActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;

import net.grandcentrix.tray.AppPreferences;

public class Preferences extends PreferenceActivity {

    public void sendMail(View view) {
        Context context = getBaseContext();
        String message = this.getString(R.string.pref_email_testmessage);
        Location location = AlarmStore.lastLocation(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AppPreferences t_prefs = new AppPreferences(context);
        String dateFormatString = context.getString(R.string.pref_datetime_format);
        // The pattern comes from a string resource, so its format follows the app's resources.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
        Date now = new Date(System.currentTimeMillis());
        // The link and timestamp are added only when their switches are on. For example, with
        // coordinates on, date off and a latitude of 52.5, the result is the message, a space, a
        // maps query link ending in "q=52.5,<longitude>", and then a trailing space. The
        // timestamp, when present, gets an "h" suffix.
        String nowFormatted = dateFormat.format(now);

        // Check if location link and datetime
        String toSend=(message
                +((prefs.getBoolean(context.getString(R.string.pref_smscoordinates), false))?
                " http://maps.google.com/maps?q="+(float)location.getLatitude()+","+(float)location.getLongitude():"")+" "
                +((prefs.getBoolean(context.getString(R.string.pref_datetime), false))?nowFormatted+"h":""));

        try {
            // An empty or missing recipient address skips sending and shows the no-mail toast
            // instead.
            if (!prefs.getString("pref_email_adr", "").toString().equals("")) {

                // Two long toasts are shown in turn: first the status text, then the target
                // address.
                Toast.makeText(context, context.getString(R.string.pref_email_testmessage_status), Toast.LENGTH_LONG).show();
                Toast.makeText(context, prefs.getString("pref_email_adr", ""), Toast.LENGTH_LONG).show();

                // AuthActivity reads the extras "text", "subject" and "mailto". NEW_TASK is set
                // because the start goes through the base context rather than this activity.
                Intent intent = new Intent(context, AuthActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("text", toSend);
                intent.putExtra("subject",prefs.getString("pref_email_subject_name", ""));
                intent.putExtra("mailto", prefs.getString("pref_email_adr", ""));
                context.startActivity(intent);
            }
            else {
                Toast.makeText(context, R.string.pref_email_nomail, Toast.LENGTH_LONG).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isValidFragment(String s) {
        // This check applies only to fragments named in the launching intent. SettingsFragment is
        // attached directly below and does not pass through it.
        return Preferences.class.getName().equals(s);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The right-slide animation is applied after finishing, as the reverse of the left-slide
        // used on entry.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // The enter transition is set during creation so the settings screen slides in from the
        // left.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        this.setTheme(R.style.AppTheme);
        final SettingsFragment settingsFragment = new SettingsFragment() ;
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();

        // Finish if started with EXIT
        Intent intent = getIntent();
        // Callers can close the screen by sending an intent with EXIT set to true; the fragment is
        // still attached first.
        if (intent.getBooleanExtra("EXIT", false)) {
            Preferences.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        int flags = intent.getFlags ();

        // A launch from the recents list also opens FenneNexActivity. The flag is cleared on the
        // stored intent first, so later resumes of this instance do not repeat the redirect.
        if ( (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        {
            intent.setFlags (flags & ~Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            startActivity(new Intent (this, FenneNexActivity.class));
        }
    }
}
