/*
 * Location callback for the voice alarm screen. Every fix is saved through savePoint. Once the map
 * is ready, the map is cleared, a single marker titled with the coordinates is drawn and the
 * camera moves to it at zoom 17. Provider and status changes are ignored.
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

class VoiceAlarmLocationListener implements LocationListener {
    final VoiceAlarmActivity activity;

    VoiceAlarmLocationListener(VoiceAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Saved even before the map is ready, so the stored point stays current.
        activity.savePoint((float) location.getLatitude(), (float) location.getLongitude());

        // mapReady is set at the end of onMapReady, so earlier fixes are saved but not drawn.
        if (activity.mapReady && activity.map != null){

            activity.map.clear();

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // Four decimals, so 8.6 shows as 8.6000.
            DecimalFormat latLongFormat = new DecimalFormat( "#0.0000" );
            String latString = latLongFormat.format( latitude );
            String longString = latLongFormat.format(longitude);

            activity.map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title("Lat.: " + latString + " | Long: " + longString)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
            activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17f));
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
