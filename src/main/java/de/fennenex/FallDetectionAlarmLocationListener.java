/*
 * Receives location fixes for a FallDetectionAlarmActivity. Each fix is stored through the
 * activity's saveLocation, and once the activity's map is ready the map is redrawn with a single
 * marker titled with the coordinates, and the camera moves to it. The listener reads the
 * activity's map and mapReady fields directly, so markers appear only after the activity has set
 * both. Provider and status callbacks are ignored.
 */
package de.fennenex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class FallDetectionAlarmLocationListener implements LocationListener {

    final FallDetectionAlarmActivity activity;

    FallDetectionAlarmLocationListener(FallDetectionAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(final Location location) {

        // The fix is saved before the map check, so locations are kept even while the map is still
        // loading.
        activity.saveLocation((float)location.getLatitude(),  (float)location.getLongitude());
        // Both tests are needed: mapReady says setup is done, and map must be non-null for clear
        // and addMarker.
        if ((activity.mapReady==true) && (activity.map!=null)) {
            activity.map.clear();
            final double lat = location.getLatitude();
            final double lng = location.getLongitude();
            // Four decimals in the title, so 8.681234 becomes 8.6812.
            final DecimalFormat f = new DecimalFormat("#0.0000");

            final String strlat = f.format(lat);
            final String strlng = f.format(lng);
            GoogleMap map = activity.map;
            map.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .title("Lat.: " + strlat + " | Long: " + strlng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
            // Moves the camera smoothly to the new fix at zoom level 17.
            activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17.0f));
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
