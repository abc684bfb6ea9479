// Stand-in for Tray's AppPreferences: the app-wide store that every screen and service shares.
package net.grandcentrix.tray;

import android.content.Context;

import net.grandcentrix.tray.core.AbstractTrayPreference;

public class AppPreferences extends AbstractTrayPreference {

    public AppPreferences(Context context) {
        super(context, "tray");
    }
}
