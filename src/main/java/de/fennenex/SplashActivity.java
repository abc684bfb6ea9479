/*
 * Shows a portrait splash screen and, after two seconds, hands over to FenneNexActivity through
 * StartMainRunnable. The promocode value from Tray preferences selects the partner label.
 * "partneroffice" shows a license line and the partner logo. Any other value blanks the label.
 */
package de.fennenex;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

public class SplashActivity extends AppCompatActivity {

    private String promoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        final Preferences prefs = new AppPreferences(getBaseContext());
        // A default is given, so promoCode is not null in the comparison below.
        promoCode = prefs.getString("promocode","");

        if (promoCode.equals("partneroffice")) {
            ((TextView)findViewById(R.id.splashscreen_partner)).setText("License to:");
            ((ImageView)findViewById(R.id.splashscreen_logo_partner)).setImageResource(R.drawable.logo_christchurch_office_nz);
        } else {
            ((TextView)findViewById(R.id.splashscreen_partner)).setText("");
        }

        // The delay is 2000 ms on this thread's looper, and the runnable keeps a reference to this
        // activity until it runs.
        new Handler().postDelayed(new StartMainRunnable(this), 2000);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
