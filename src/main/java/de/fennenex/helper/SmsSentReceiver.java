/*
 * Turns each SMS sent report into a toast naming the outcome: sent, generic failure, radio off, no
 * PDU or no service. AlertSender.sendSms registers it once per application context for the
 * "SMS_SENT" action.
 */
package de.fennenex.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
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
            case Activity.RESULT_OK:
                messageId = R.string.pref_sms_sent;
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                messageId = R.string.pref_sms_generic_failure;
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                messageId = R.string.pref_sms_radio_off;
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                messageId = R.string.pref_sms_no_PDU;
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                messageId = R.string.pref_sms_no_service;
        }
        // Result codes without a case keep the id at 0, so they show nothing.
        if (messageId != 0) {
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }
    }
 }
