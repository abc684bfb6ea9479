/*
 * Settings screen for the voice alarm. Its toolbar switch state is kept in Tray preferences under
 * togglebtn_onoff_voice. Building the options menu reads that flag, sets the switch and starts
 * SpeechActivationService when the flag is on; VoiceToggleListener handles later changes. onResume
 * rebuilds the menu. When AlarmStore reports no SMS contact, it shows a hint and turns the voice
 * alarm off in preferences, on the switch and in voiceEnabled. The screen slides in from the left
 * and out to the right, and dialog 0 is an info box with the app name and version.
 */
package de.fennenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;


import de.fennenex.voiceactivation.SpeechActivationService;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

public class VoiceActivity extends AppCompatActivity {

    /**
     * Found in onCreateOptionsMenu and null until the menu is first built.
     */
    Switch voiceSwitch;
    /**
     * Copy of the stored flag, loaded with the menu and cleared in onResume when no SMS contact is
     * set.
     */
    boolean voiceEnabled;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Slides out to the right, the reverse of the entry slide set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_voice);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setLogo(R.drawable.icon_p);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_Panic);
        // The up arrow is handled in onOptionsItemSelected as a back press, so it gets the same
        // exit slide.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final LocationManager locationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The result is not kept; a NullPointerException from the read becomes a long error toast
        // and does not end the activity.
        try {
            final boolean selectedNumber = AlarmStore.noSmsContact(getBaseContext());
        } catch(final NullPointerException ne) {
            Toast.makeText(this, "Error read PhoneNumber", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog; any other id returns null.
        switch (id) {
            case 0:
                final TextView dialogtextview = new TextView(this);
                dialogtextview.setText(R.string.info);
                dialogtextview.setPadding(15, 15, 15, 15);
                dialogtextview.setTextColor(Color.WHITE);
                dialogtextview.setTextSize(14);
                // Turns web addresses, email addresses, phone numbers and map addresses in the
                // info text into tappable links.
                Linkify.addLinks(dialogtextview, Linkify.ALL);
                String versionName = "";
                //try to get version.
                PackageManager manager = this.getPackageManager();
                try {
                    // Uses FenneNexActivity's Java package as the application package name; if no
                    // package has that name, versionName stays empty and the title is the bare app
                    // name.
                    PackageInfo info = manager.getPackageInfo(FenneNexActivity.class.getPackage().getName(), 0);
                    // For example, a versionName of 2.1 gives the title suffix " v2.1".
                    versionName = " v" + info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // ignore
                }
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle(getString(R.string.app_name) + versionName)
                        .setView(dialogtextview)
                        .setPositiveButton(android.R.string.ok, new VoiceDialogListener(this))
                        .create();
                return dialog;
        }

        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        //Menu inflaten und der Actionbar zufügen
        getMenuInflater().inflate(R.menu.menu_voice_tb_ab, menu);

        // The switch sits inside the menu item's action view, so it exists only after inflation.
        voiceSwitch = ((Switch) menu.findItem(R.id.tb_voice_alarm).getActionView().findViewById(R.id.onoffbutton_1));

        Preferences prefs = new AppPreferences(getBaseContext());
        // Off when the flag was never stored.
        this.voiceEnabled = prefs.getBoolean("togglebtn_onoff_voice", false);
        this.voiceSwitch.setChecked(this.voiceEnabled);


        if (this.voiceEnabled){
            Intent startVoiceAlert = new Intent(getBaseContext(), SpeechActivationService.class);
            // onResume invalidates the menu, so this can run again on every return; repeated
            // starts go to the running service.
            getBaseContext().startService(startVoiceAlert);
        }

        // Attached after setChecked, so loading the stored state does not reach
        // VoiceToggleListener.
        this.voiceSwitch.setOnCheckedChangeListener(new VoiceToggleListener(this));

        return true;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow acts like back, including the slide-out animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both calls make onCreateOptionsMenu run again, which rereads the stored flag into the
        // switch.
        this.invalidateOptionsMenu();
        this.supportInvalidateOptionsMenu();

        try {
            final boolean selectedNumber = AlarmStore.noSmsContact(getBaseContext());
        } catch(final NullPointerException ne) {

        }

        //Activate Voice Service on Startup if it was running
        if (this.voiceEnabled){
            // voiceEnabled holds the value from the last menu build, so this start depends on the
            // menu having been built before.
            Intent startVoiceAlert = new Intent(getBaseContext(), SpeechActivationService.class);
            getBaseContext().startService(startVoiceAlert);
        }

        try {
            final Preferences prefs = new AppPreferences(getBaseContext());
            // If the menu is not built yet, voiceSwitch is null and setChecked throws; the catch
            // swallows that after the preference has already been cleared.
            if (AlarmStore.noSmsContact(getBaseContext())) {
                Toast.makeText(getApplicationContext(), R.string.please_select_smsnumber, Toast.LENGTH_LONG).show();

                // Cleared in preferences first, so the next menu build also shows the switch off.
                prefs.put("togglebtn_onoff_voice", false);
                this.voiceSwitch.setChecked(false);
                this.voiceEnabled = false;
            }
        } catch(final NullPointerException ne) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

    }

}
