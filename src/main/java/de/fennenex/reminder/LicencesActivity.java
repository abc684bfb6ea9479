package de.fennenex.reminder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.licenses.LicensesDialogFragment;

/**
 * Shows the open-source licences of the libraries the app ships with.
 */
public class LicencesActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LicensesDialogFragment.newInstance().show(getSupportFragmentManager(), "licenses");
	}
}
