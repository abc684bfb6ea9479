package de.fennenex.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.fennenex.R;

/**
 * The SMS sent receiver.
*/

final class SmsSentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int resultCode = getResultCode();
        int messageId = 0;
        switch (resultCode)
        {
            case -1:
                messageId = R.string.pref_sms_sent;
                break;
            case 1:
                messageId = R.string.pref_sms_generic_failure;
                break;
            case 2:
                messageId = R.string.pref_sms_radio_off;
                break;
            case 3:
                messageId = R.string.pref_sms_no_PDU;
                break;
            case 4:
                messageId = R.string.pref_sms_no_service;
        }
        if (messageId != 0) {
            Toast.makeText(context, messageId, 0).show();
        }
    }
 }
