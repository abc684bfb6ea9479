/*
 * Handles location updates for PanicAlarmActivityTimer. Every new position is passed to the
 * activity's savePoint first. Only when the activity has a ready, non-null map is that position
 * redrawn as a single marker, labelled with its coordinates, with the camera moved to it. The
 * other provider callbacks are empty.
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

class PanicAlarmTimerLocationListener implements LocationListener {
    final PanicAlarmActivityTimer activity;

    PanicAlarmTimerLocationListener(PanicAlarmActivityTimer activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The doubles from Location are narrowed to float before they are stored.
        activity.savePoint((float) location.getLatitude(), (float) location.getLongitude());

        // Until mapReady is set and map is assigned, only the point is saved.
        if (activity.mapReady && activity.map != null) {
            //erst die alten Marker löschen
            activity.map.clear();

            //neuen Marker erzeugen
            double latVal = location.getLatitude();
            double lngVal = location.getLongitude();
            // The pattern gives four decimals, e.g. 52.52 becomes "52.5200". The decimal sign
            // depends on the default locale.
            DecimalFormat df = new DecimalFormat("#0.0000");
            String latString = df.format(latVal);
            String lngString = df.format(lngVal);
            activity.map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title("Lat.: " + latString + " | " + "Long: " + lngString)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
            // The camera is animated to zoom 17 on each update.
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
