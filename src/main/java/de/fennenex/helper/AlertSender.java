package de.fennenex.helper;

import android.content.Context;
import android.telephony.SmsManager;

// skeleton: stands in for contacts4's AlertSender so that settings5's files compile and its SMS can be seen;
// keep contacts4's version.
public class AlertSender {

	public static void sendSms(String phoneNumber, String message, Context context)
	{
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
	}
}
