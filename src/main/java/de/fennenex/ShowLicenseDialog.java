/*
 * Shows the license agreement dialog on the activity unless the "agreed" flag is true in the
 * default shared preferences. The OK and Cancel buttons are handled by AgreeClickListener and
 * LogoutClickListener, which both receive this runnable and the preferences.
 */
package de.fennenex;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ShowLicenseDialog implements Runnable {
	
	final FenneNexActivity activity;
	
	ShowLicenseDialog(final FenneNexActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		final boolean agreed = prefs.getBoolean("agreed", false);
	
		// While "agreed" is missing or false, the dialog appears on every run.
		if(!agreed) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this.activity)
	    	.setTitle(this.activity.getString(R.string.dlg_licenseagree_title))
			.setPositiveButton(this.activity.getString(R.string.alert_dialog_ok), new AgreeClickListener(this, prefs))
			.setNegativeButton(this.activity.getString(R.string.alert_dialog_cancel), new LogoutClickListener(this, prefs))	    	
	    	.setMessage(this.activity.getString(R.string.dlg_licenseagree_message))
	    	.create();
	    	alertDialog.show();
		}
	}
}
