/*
 * Receives location updates for TimerAlarmActivity and saves each fix through the activity. When
 * the activity's map is ready and non-null, it redraws the map with one marker at the fix, titled
 * with its coordinates, and animates the camera there. Provider and status callbacks do nothing.
 */
package de.fennenex.sleeptimer;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.fennenex.R;

import java.text.DecimalFormat;

class AlarmLocationListener
    implements LocationListener
{

    public void onLocationChanged(Location location)
    {
        // Saving comes before the map check, so fixes are stored even while the map is not ready;
        // the float cast keeps about seven significant digits.
        activity.saveLocation((float)location.getLatitude(), (float)location.getLongitude());
        if(activity.mapReady && activity.map != null)
        {
            // Clearing first leaves only the newest marker on the map.
            activity.map.clear();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // Four decimals, e.g. 52.520008 becomes "52.5200"; DecimalFormat rounds half-even and
            // uses the default locale's decimal separator.
            DecimalFormat df = new DecimalFormat("#0.0000");
            String saveLat = df.format(latitude);
            String saveLong = df.format(longitude);

            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("Lat.: " + saveLat + " | Long: " +  saveLong);
            // Ikone setzen
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
            activity.map.addMarker(markerOptions);
            activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17F));
        }
    }

    public void onProviderDisabled(String s)
    {
    }

    public void onProviderEnabled(String s)
    {
    }

    public void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    final TimerAlarmActivity activity;

    AlarmLocationListener(TimerAlarmActivity activity)
    {
        this.activity = activity;
    }
}
