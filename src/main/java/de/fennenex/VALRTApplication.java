package de.fennenex;

import android.app.Application;
import android.content.Context;

/**
 * Adds nothing to startup beyond the default Application behaviour.
 */
public class VALRTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
    }
}
