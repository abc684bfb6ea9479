/*
 * Places a phone call to the stored number when the dialog button is pressed, using a direct
 * ACTION_CALL intent.
 */
package de.fennenex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CallDialogClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final String number;

	CallDialogClickListener(Activity addContactActivity, String number) {
		activity = addContactActivity;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		//Absetzen des Anrufs per Intent
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The number is appended to the tel: scheme as given, with no encoding or checks.
		intent.setData(Uri.parse("tel:" + number));
		activity.startActivity(intent);
	}
}
