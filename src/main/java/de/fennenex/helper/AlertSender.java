package de.fennenex.helper;

import android.content.Context;

/**
 * Skeleton (voice12): only the members the voice and fall alarms call, empty bodies. contacts4 owns
 * the real AlertSender; keep theirs when merging.
 */
public class AlertSender {

	public static void sendEmailAlerts(Context context, String message)
	{
	}

	public static void sendSmsToAll(Context context, String message)
	{
	}
}
