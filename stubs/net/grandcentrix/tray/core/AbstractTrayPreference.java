// Stand-in for Tray's AbstractTrayPreference: stores every value as a string in a
// SharedPreferences file of its own and converts it back on read, as Tray does.
package net.grandcentrix.tray.core;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AbstractTrayPreference implements Preferences {

    private final SharedPreferences store;

    protected AbstractTrayPreference(Context context, String name) {
        // Values go to an app-private SharedPreferences file with this name; the real Tray keeps
        // them in a database behind its own ContentProvider, which lets separate processes share
        // them.
        store = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private boolean save(String key, Object value) {
        return store.edit().putString(key, String.valueOf(value)).commit();
    }

    public boolean put(String key, String value) { return save(key, value); }

    public boolean put(String key, int value) { return save(key, value); }

    public boolean put(String key, long value) { return save(key, value); }

    public boolean put(String key, float value) { return save(key, value); }

    public boolean put(String key, boolean value) { return save(key, value); }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        String value = store.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLong(String key, long defaultValue) {
        String value = store.getString(key, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public float getFloat(String key, float defaultValue) {
        String value = store.getString(key, null);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = store.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
