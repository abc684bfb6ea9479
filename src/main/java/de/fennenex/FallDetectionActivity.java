package de.fennenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import net.grandcentrix.tray.AppPreferences;

/**
 * Screen with the fall-detection switch in the toolbar. The switch state is stored in
 * AppPreferences under "togglebtn_onoff_fall". While it is true, FallDetectorService is started
 * from the menu setup and from onResume.
 */
public class FallDetectionActivity extends AppCompatActivity {

    Switch fallSwitch;

    boolean fallEnabled;

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // This slide-out animation pairs with the slide-in set in onCreate.
        this.overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Prevent from rotation due memory issues on low memory devices.
         */
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        this.setContentView(R.layout.activity_falldetection);
        this.overridePendingTransition(R.anim.trans_left_in,
                R.anim.trans_left_out);

        /* Initialize Toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.icon_f);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_fall);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        /*
         * Query the status of the GPS provider.
         */
        LocationManager locationManager = (LocationManager) this
                .getBaseContext().getSystemService(LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);


        /* Handle Preferences */
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A NullPointerException from this check only shows a toast, and onCreate continues.
        try {
            boolean noPhoneNumber = AlarmStore.noSmsContact(this.getBaseContext());
        } catch (
                NullPointerException ignored) {
            Toast.makeText(this, "Error read PhoneNumber", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog, the about box. Any other id returns null.
        switch (id) {
            case 0:
                TextView textLink = new TextView(this);
                textLink.setText(R.string.info);
                textLink.setPadding(15, 15, 15, 15);
                textLink.setTextColor(Color.WHITE);
                textLink.setTextSize(14);
                Linkify.addLinks(textLink, Linkify.ALL);

                /*
                 * Get current App Version Code and return it to the framework as
                 * Info (ABOUT)
                 */
                String appVersion = "";
                PackageManager pm = this.getPackageManager();
                // The package name comes from FenneNexActivity's Java package. If the lookup
                // fails, appVersion stays empty and the title is just the app name.
                try {
                    appVersion = " v"
                            + pm.getPackageInfo(FenneNexActivity.class.getPackage() //get current package name
                            .getName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    //TODO: cover this exception!!!
                }
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle(this.getString(R.string.app_name) + appVersion)
                        .setView(textLink)
                        .setPositiveButton(android.R.string.ok, new FallDetectionClickListener(this))
                        .create();
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem fallAlarmItem;

        getMenuInflater().inflate(R.menu.menu_fall_tb_ab, menu);

        /* Toggle Button -> Activate Alarm */
        View fallActionView = null;
        // The switch lives inside the action view of the tb_fall_alarm item.
        fallAlarmItem = menu.findItem(R.id.tb_fall_alarm);
        fallActionView = fallAlarmItem.getActionView();
        fallSwitch = (Switch) fallActionView
                .findViewById(R.id.onoffbutton_1);

        /*
         * Read the button state ON off from the app preferences and toggle it
         * depending from the last status
         */


        net.grandcentrix.tray.core.Preferences appPreferences = new AppPreferences(getBaseContext());
        // Defaults to off when the key was never written.
        fallEnabled = appPreferences.getBoolean("togglebtn_onoff_fall", false);
        // The switch is checked before its change listener is attached, so restoring the saved
        // state does not trigger FallDetectionToggleListener.
        fallSwitch.setChecked(fallEnabled);

        /*
         * Start the fall detection service if the button state was active before
         * exiting the Activity. Otherwise fall detection will not be "activated"
         * until the top-toggle on/off button is pressed again in this Activity.
         */
        if (fallEnabled) {
            // Calling startService on a service that is already running only delivers another
            // onStartCommand.
            Intent mServiceIntent = new Intent(getBaseContext(),
                    FallDetectorService.class);
            getBaseContext().startService(mServiceIntent);
        }

        /*
         * Register Listener for the ON/OFF-Button
         */
        fallSwitch
                .setOnCheckedChangeListener(new FallDetectionToggleListener(this));

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            /* Set Home Button Toolbar */
            case android.R.id.home:
                this.onBackPressed();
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
    @SuppressWarnings("SameParameterValue")
    protected void onResume() {
        super.onResume();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        /*
         * Scenario: Open App Settings, change some values, go back to main UI.
         * <p>
         * The call invalidateOptionsMenu rebuilds the options menu so it shows
         * the latest state.
         */
        this.invalidateOptionsMenu();
        // Both calls cause the menu to be rebuilt, so onCreateOptionsMenu re-reads the saved
        // switch state.
        this.supportInvalidateOptionsMenu();


        /* Check whether a phone number is set */
        try {
            boolean noPhoneNumber = AlarmStore.noSmsContact(this.getBaseContext());
        } catch (NullPointerException ignored) {
            //TODO: cover this exception!!!
        }

        /*
         * Start the fall detection service from the last button state (switch on off) on
         * returning to the Activity.
         *
         * The button state is still stored in the app preferences and read
         * into fallEnabled when the options menu is created.
         */

        if (fallEnabled) {
            // fallEnabled is only assigned in onCreateOptionsMenu and below. Until the menu has
            // been built, it keeps its default of false.
            Intent fallServiceIntent = new Intent(getBaseContext(),
                    FallDetectorService.class);
            getBaseContext().startService(fallServiceIntent);
        }

        /*
         * This snippet should be at the end of the onResume Method as it overwrites the default button state,
         * used above
         */
        try {

            // This runs last because it can force the switch off after the start above. The
            // preference is written before fallSwitch is touched, so if fallSwitch is still null,
            // the stored state is already false when the NullPointerException is caught.
            net.grandcentrix.tray.core.Preferences appPreferences = new AppPreferences(getBaseContext());
            boolean no_phonenumber = AlarmStore.noSmsContact(this.getBaseContext());

            // A true result turns fall detection off: the toast is shown, and the preference,
            // switch and field are all reset.
            if (no_phonenumber) {
                Toast.makeText(getApplicationContext(),
                        R.string.please_select_smsnumber, Toast.LENGTH_LONG).show();
                appPreferences.put("togglebtn_onoff_fall", false);
                fallSwitch.setChecked(false);
                fallEnabled = false;
            }
        } catch (NullPointerException ignored) {
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
