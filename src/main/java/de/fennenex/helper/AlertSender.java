package de.fennenex.helper;

import android.content.Context;

public class AlertSender {

	public static void sendEmailAlerts(Context context, String message)
	{
	}

	public static void sendSmsToAll(Context context, String message)
	{
	}
}
