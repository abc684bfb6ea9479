/*
 * Location listener for the alarm screen. Every fix goes to savePoint. Only when mapReady is set
 * and map exists does it clear the map, add a marker titled with the coordinates and zoom the
 * camera to the fix. The provider and status callbacks do nothing.
 */
package de.fennenex.reminder;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.fennenex.R;

import java.text.DecimalFormat;

/**
 * Saves each fix and, once the map is ready, shows it as the only marker.
 */
class GpsLocationListener implements LocationListener {

    public void onLocationChanged(Location location) {
        // The float cast keeps about seven significant digits, so the saved point is a little
        // coarser than the double used for the marker.
        activity.savePoint((float) location.getLatitude(), (float) location.getLongitude());
        // savePoint has already run, so fixes that arrive before the map is ready are still saved.
        if (activity.mapReady && activity.map != null) {
            // Clearing first leaves only the newest marker on the map.
            activity.map.clear();
            // Rounds to four decimals for the title only, e.g. 52.123456 becomes 52.1235.
            // DecimalFormat follows the default locale, so some locales show a comma.
            DecimalFormat df = new DecimalFormat("#0.0000");
            String saveLat = df.format(location.getLatitude());
            String saveLong = df.format(location.getLongitude());

            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("Lat.: " + saveLat + " | Long: " + saveLong);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
            activity.map.addMarker(markerOptions);
            // Zoom 17 is a close street-level view.
            activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17F));
        }
    }

    public void onProviderDisabled(String s) {
    }

    public void onProviderEnabled(String s) {
    }

    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    final ReminderAlarmActivity activity;

    GpsLocationListener(ReminderAlarmActivity reminderAlarmActivity) {
        activity = reminderAlarmActivity;
    }
}
