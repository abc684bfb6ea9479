/*
 * Receives location fixes for the panic alarm screen. Each fix is saved through savePoint and kept
 * in the activity's lastLocation, which PanicAlarmTouchListener reads when sending the alert. Once
 * mapReady is set and map is non-null, the map is redrawn with a single marker at the fix.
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

class PanicAlarmLocationListener implements LocationListener {
    final PanicAlarmActivity activity;


    PanicAlarmLocationListener(PanicAlarmActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onLocationChanged(Location location) {
        // Saved as floats, so the stored point is less precise than the doubles shown in the
        // marker.
        this.activity.savePoint(
                (float) location.getLatitude(),
                (float) location.getLongitude()
        );
        // PanicAlarmTouchListener reads lastLocation on release, so at least one fix must have
        // been stored here by then.
        this.activity.lastLocation = location;

        if (this.activity.mapReady) {
            if (this.activity.map != null) {
                // Clearing drops the previous marker, so only the newest fix is marked.
                this.activity.map.clear();
                double lati = location.getLatitude();
                double longi = location.getLongitude();
                // #0.0000 gives four decimals with the default locale's separator; for example,
                // 8.4036512 becomes 8.4037.
                DecimalFormat df = new DecimalFormat("#0.0000");
                String latString = df.format(lati);
                String longiString = df.format(longi);
                this.activity.map.addMarker(new MarkerOptions()
                                .position(new LatLng(location.getLatitude(),
                                        location.getLongitude()))
                                .title("Lat.: " + latString + " | Long: " + longiString)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
                this.activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location
                                .getLongitude()), 17));
            }
        }
    }

    /**
     * Provider enable, disable and status events have no effect.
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
