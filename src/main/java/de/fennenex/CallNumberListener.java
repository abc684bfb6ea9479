package de.fennenex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CallNumberListener implements DialogInterface.OnClickListener {
	final FenneNexActivity activity;
	final String number;

	CallNumberListener(FenneNexActivity fenneNexActivity, String number) {
		activity = fenneNexActivity;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		//Absetzen des Anrufs per Intent
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setData(Uri.parse("tel:" + number));
		activity.startActivity(intent);
	}
}
