/*
 * Broadcast receiver that only writes the result extras of each broadcast it receives to the debug
 * log; getResultExtras(true) supplies an empty bundle if none was set.
 */
package de.fennenex.voiceactivation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ActionLanguageDetailsLogger extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Bundle extra = getResultExtras(true);
        Log.d("ActionLanguageDetailsLogger", "RECIEVED! get language details broadcast " + extra);
    }
}
