/*
 * On each fix, but only once the map is ready, stores the point through savePointLocation and
 * redraws a single titled marker with the camera zoomed to it. Fixes that arrive while the map is
 * not ready are neither stored nor drawn.
 */
package de.fennenex;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

class GPSMapAlarmLocationListener implements LocationListener{
	final GPSMapAlarmActivity activity;
	GPSMapAlarmLocationListener(GPSMapAlarmActivity activity) {
		this.activity = activity;
	}

	@Override

	public void onLocationChanged(Location loc) {

		// Both the ready flag and a non-null map are required; otherwise the fix is dropped
		// without being saved.
		if (activity.mapReady && activity.map != null) {

			// The cast to float keeps about 7 significant digits of each coordinate.
			activity.savePointLocation((float)loc.getLatitude(), (float)loc.getLongitude());

			// Clearing first leaves only the newest marker on the map.
			activity.map.clear();

			// Der neue Standort
			LatLng myLocation;


			//Abfage der vorhandenen Werte
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			myLocation = new LatLng(lat, lng);

			//Darstellung der Koordinaten im Koordinatensystem [0.0000]
			DecimalFormat df = new DecimalFormat("#0.0000");
			// Four decimals with the default locale's separator, so 13.40499 is shown as
			// "13.4050".
			String latVal = df.format(lat);
			String longVal = df.format(lng);
			//Formatierter String
			String longlat = "Lat.: " + latVal + " | " + "Long: "
					+ longVal;

			//Variable für den anzubringenden Marker
			GoogleMap googleMap = activity.map;

			//Marker wird gesetzt
			googleMap.addMarker(new MarkerOptions().position(new LatLng(loc.getLatitude(), loc
					.getLongitude())).title(longlat).icon(BitmapDescriptorFactory.fromResource(R.drawable
					.icon)));
			// Zoom 17 centred on the fix, animated rather than jumped.
			CameraUpdate zoomLevel = CameraUpdateFactory.newLatLngZoom(
					new LatLng(loc.getLatitude(), loc.getLongitude()), 17);

			activity.map.animateCamera(zoomLevel);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

}
