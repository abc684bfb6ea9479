/*
 * Shows a toast for each SMS delivery report broadcast: delivered on RESULT_OK, not delivered on
 * RESULT_CANCELED.
 */
package de.fennenex.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.fennenex.R;

/**
 * The SMS delivered receiver.
 */

final class SmsDeliveredReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int resultCode = getResultCode();
		int messageId = 0;
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				messageId = R.string.pref_sms_delivered;
				break;
			case Activity.RESULT_CANCELED:
				messageId = R.string.pref_sms_not_delivered;
		}
		// Any other result code leaves the id at 0, so no toast appears.
		if (messageId != 0){
			Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();}
	}
}
