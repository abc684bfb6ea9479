package app.shared.outline.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.grandcentrix.tray.core.Preferences;

/**
 * Small one-line helpers shared by the alarm screens: map markers and string building.
 */
public final class OutlinedCalls {

    private OutlinedCalls() {
    }

    public static MarkerOptions titledMarker(String a, String b, String c, String d, MarkerOptions options) {
        return options.title(a + b + c + d);
    }

    public static Marker addMarker(int iconId, MarkerOptions options, GoogleMap map) {
        return map.addMarker(options.icon(BitmapDescriptorFactory.fromResource(iconId)));
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendTo(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static boolean getBoolean(Preferences preferences, String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
