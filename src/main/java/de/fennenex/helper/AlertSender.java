package de.fennenex.helper;

import android.content.Context;

public class AlertSender {

	public static Boolean isCountryAllowed(Context context)
	{
		return false;
	}
}
