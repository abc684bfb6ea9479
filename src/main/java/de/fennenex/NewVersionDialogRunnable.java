package de.fennenex;

import android.app.AlertDialog;

/**
 * Posted by FenneNexActivity after the version changed: shows what is new in this version.
 */
class NewVersionDialogRunnable implements Runnable {

	final FenneNexActivity activity;

	NewVersionDialogRunnable(final FenneNexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(this.activity)
				.setIcon(R.drawable.icon)
				.setTitle(this.activity.getString(R.string.app_name) + " v" + this.activity.versionName)
				.setMessage(R.string.newversion_changes)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();
	}
}
