/*
 * Handles location updates for DMButtonAlarmActivity. Each fix goes to the activity's saveLocation
 * as float latitude and longitude. Once the activity has set mapReady and holds a non-null map,
 * the fix is also drawn as the only marker, with the rounded coordinates in its title, and the
 * camera follows it. Provider enable, disable and status events do nothing.
 */
package de.fennenex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

class DMButtonLocationListener implements LocationListener {
    final DMButtonAlarmActivity activity;


    DMButtonLocationListener(DMButtonAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Speichert den Standort
        activity.saveLocation((float) location.getLatitude(),
                (float) location.getLongitude());

        // The fix is saved even while the map is not ready; only the drawing below waits for
        // mapReady and a map.
        if(activity.mapReady && activity.map != null) {
            //erst die alten Marker löschen
            activity.map.clear();

            //neuen Marker erzeugen
            double latVal = location.getLatitude();
            double lngVal = location.getLongitude();
            // Four fixed decimals and at least one integer digit, e.g. 8.123456 becomes "8.1235".
            // The separator follows the default locale.
            DecimalFormat df = new DecimalFormat("#0.0000");
            String latString = df.format(latVal);
            String lngString = df.format(lngVal);
            activity.map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title("Lat.: " + latString + " | " + "Long: " + lngString)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
            // Zoom 17 is applied on every fix, so any zoom the user picked is reset by the next
            // update.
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
