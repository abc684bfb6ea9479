/*
 * Shows a portrait-only screen whose license text is headed by the app name and version. onCreate
 * plays a slide-in transition and onBackPressed plays the matching slide-out, which both the
 * toolbar navigation icon and the home item reach.
 */
package de.fennenex;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

public class ImpressumActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
		// Runs after super.onBackPressed so the closing animation replaces the default one.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impressum);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        TextView licenses = (TextView) findViewById(R.id.licenses_text_view);

		String version = "";
		PackageManager pm = getPackageManager();
		try {
			// Looks up the version by the package name of FenneNexActivity; if no such package is
			// found, version stays empty and only the app name is shown.
			version = " v" + pm.getPackageInfo(FenneNexActivity.class.getPackage().getName(), 0).versionName;
		} catch (NameNotFoundException e) {}
        // Prepends to the text already in the layout, e.g. versionName 2.1 gives "<app name>
        // v2.1", then a blank line, then the original licenses.
        licenses.setText(getString(R.string.app_name) + version + "\n\n" + licenses.getText());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.impressum_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setLogo(R.drawable.icon);
        toolbar.setNavigationOnClickListener(new ImpressumBackClickListener(this));
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returning true consumes the menu key so no options menu opens from it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Toolbar toolbar;
}
