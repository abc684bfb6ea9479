// Stand-in for the Tray library's Preferences interface (net.grandcentrix.tray), which no registry
// here serves: the typed get and put calls the app makes.
package net.grandcentrix.tray.core;

public interface Preferences {

    boolean put(String key, String value);

    boolean put(String key, int value);

    boolean put(String key, long value);

    boolean put(String key, float value);

    boolean put(String key, boolean value);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    boolean getBoolean(String key, boolean defaultValue);
}
