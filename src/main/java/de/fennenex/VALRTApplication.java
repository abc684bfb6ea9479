/*
 * Application subclass whose onCreate only runs the default Application setup.
 */
package de.fennenex;

import android.app.Application;

public class VALRTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
