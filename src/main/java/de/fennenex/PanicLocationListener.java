/*
 * Receives location fixes for a panic-alarm activity and stores each one through savePoint. When
 * the activity's map is ready, it redraws a single marker at the fix, titled with its coordinates,
 * and zooms the camera there. Only onLocationChanged acts; provider status events are ignored.
 */
package de.fennenex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

class PanicLocationListener implements LocationListener {
	final PanicButtonAlarmActivity activity;

    PanicLocationListener(final PanicButtonAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Saved before the map check, so points are recorded even while no map is shown;
        // coordinates are narrowed to float.
        activity.savePoint((float) location.getLatitude(), (float) location.getLongitude());
        if (activity.mapReady && activity.map != null) {
            //--- Location is in LAT / LON Coordinate System --
            final double lat = location.getLatitude();
            final double lon = location.getLongitude();

            // Four decimals with at least one integer digit, e.g. 52.123456 becomes "52.1235".
            final DecimalFormat df = new DecimalFormat("#0.0000");
			final String sLat = df.format(lat);
			final String sLon = df.format(lon);

			final String title = "Lat.: " + sLat + " | Long: " + sLon;
            // Clearing first leaves only the newest position's marker on the map.
            activity.map.clear();
            final GoogleMap map = activity.map;
            final MarkerOptions options = new MarkerOptions()
                    .position( new LatLng(location.getLatitude(), location.getLongitude()) )
                    .title( title );
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
            map.addMarker(options);
            // Centers the camera on the fix at zoom level 17, animated rather than jumped.
            activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                    location.getLongitude()), 17));
        }
    }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
