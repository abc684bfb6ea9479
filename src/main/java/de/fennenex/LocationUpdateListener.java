/*
 * Receives location updates for SilentPanicAlarmActivity. Each fix is first saved as the current
 * point. Once the activity's map is ready, the map is cleared and redrawn with one marker at the
 * fix, titled with latitude and longitude to four decimals, and the camera moves there at zoom 17.
 * The provider callbacks do nothing.
 */
package de.fennenex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

class LocationUpdateListener implements LocationListener {

    final SilentPanicAlarmActivity activity;

    LocationUpdateListener(final SilentPanicAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(final Location loc) {
        // Saved before the map check, so the point is stored while the map is still loading too;
        // both coordinates are narrowed to float.
        activity.savePoint((float) loc.getLatitude(), (float) loc.getLongitude());


        // mapReady turns true only at the end of onMapReady, so map is set whenever this branch
        // runs.
        if (this.activity.mapReady) {
            // Clearing first leaves only the newest marker on the map.
            this.activity.map.clear();
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();

            // At least one integer digit and exactly four decimals, so 52.52 is shown as 52.5200.
            final DecimalFormat df = new DecimalFormat("#0.0000");
            final String latx = df.format(lat);
            final String lonx = df.format(lon);


            final MarkerOptions mo = new MarkerOptions().position(new LatLng(loc.getLatitude(), loc.getLongitude()));

            this.activity.map.addMarker(mo.title("Lat.: " + latx + " | Long: " + lonx).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
            this.activity.map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 17));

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
