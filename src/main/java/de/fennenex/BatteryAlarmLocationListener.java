/*
 * Receives location fixes for the battery alarm screen and saves each one through the activity's
 * savePoint. Once the activity's mapReady flag is set and its map field is non-null, it also
 * redraws the map with a single marker at the fix. savePoint runs on every fix, even before the
 * map exists.
 */
package de.fennenex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class BatteryAlarmLocationListener implements LocationListener {
    final BatteryAlarmActivity activity;


    BatteryAlarmLocationListener(BatteryAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are narrowed to float before saving, so stored points are less precise than
        // the double values used for the marker.
        this.activity.savePoint((float) location.getLatitude(),
                (float) location.getLongitude());

        if (this.activity.mapReady) {
            if (this.activity.map != null) {
                // Clearing first drops the previous marker, so only the newest fix is shown.
                this.activity.map.clear();
                double lati = location.getLatitude();
                double longi = location.getLongitude();

                // Pattern #0.0000 rounds to four decimals and keeps at least one integer digit,
                // using the default locale's separator; for example, 52.520008 becomes 52.5200.
                DecimalFormat df = new DecimalFormat("#0.0000");
                String latString = df.format(lati);
                String longiString = df.format(longi);
                this.activity.map.addMarker(new MarkerOptions()
                                .position(new LatLng(location.getLatitude(),
                                        location.getLongitude()))
                                .title("Lat.: " + latString + " | Long: " + longiString)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
                // animateCamera moves the view smoothly to each new fix rather than jumping,
                // keeping zoom 17.
                this.activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location
                                .getLongitude()), 17));
            }
        }
    }

    /**
     * Provider enable, disable and status events have no effect here; only new fixes matter.
     */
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
