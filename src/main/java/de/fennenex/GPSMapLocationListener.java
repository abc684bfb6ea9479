/*
 * Redraws the alarm map on each location fix. It saves the fix as the current point, clears the
 * map and drops a marker titled with the coordinates. When GPS is on, it also draws the alarm
 * radius circle. The circle's centre and size come from tray preferences rather than from the fix,
 * so the marker moves with each fix while the circle keeps its stored centre. The camera follows
 * the fix only while the follow toggle is on.
 */
package de.fennenex;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.AbstractTrayPreference;


class GPSMapLocationListener implements LocationListener {
    final GPSMapActivity activity;

    GPSMapLocationListener(GPSMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {

        // Saved as float, which keeps about seven significant digits; the marker below uses the
        // full double values.
        activity.savePointLocation((float) location.getLatitude(), (float) location.getLongitude());
        // Clearing first removes the previous marker and circle, so each fix leaves one marker and
        // at most one circle from this method.
        activity.map.clear();

        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();

        final LatLng myCoordinates = new LatLng(latitude, longitude);
        // Four decimals with at least one integer digit: 52.123456 becomes 52.1235 and 0.5 becomes
        // 0.5000.
        DecimalFormat latLongFormat = new DecimalFormat( "#0.0000" );
        final String latString = latLongFormat.format( latitude );
        final String longString = latLongFormat.format(longitude);

        activity.map.addMarker(new MarkerOptions().position(myCoordinates).title("Lat.: " + latString + " | Long: " + longString)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
        AbstractTrayPreference pref = new AppPreferences(activity.getBaseContext());

        // Both default to 0 when no centre was saved, which puts the circle at 0°, 0°.
        double radiusLatitude = pref.getFloat("RADIUS_LATITUDE_KEY", 0f);
        double radiusLongitude = pref.getFloat("RADIUS_LONGITUDE_KEY", 0f);

        // Radius in metres, 100 when unset.
        final long longNumbersToDisplay = pref.getLong("point_radius_key", 100L);
        final int intNumbersToDisplay = (int) longNumbersToDisplay;

        final LatLng mapCenterLatLng = new LatLng(radiusLatitude, radiusLongitude);
        // The ARGB fill 0x44FF0000 is red at alpha 0x44 inside a solid red 8 px outline.
        CircleOptions circleOptions = new CircleOptions()
                .center(mapCenterLatLng)
                .radius(intNumbersToDisplay)
                .fillColor(0x44FF0000)
                .strokeColor(Color.RED)
                .strokeWidth(8);

        if(activity.isGPSEnabled(activity.getBaseContext())){
            final Circle circle = activity.map.addCircle(circleOptions);
            activity.saveRadiusCircle(circle);}
        // Follow defaults to true; when it is off, the view stays where the user left it.
        if (pref.getBoolean("togglebtn_follow", true)){
            activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17f));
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
