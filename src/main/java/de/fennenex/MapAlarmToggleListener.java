package de.fennenex;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.AbstractTrayPreference;

/**
 * Map alarm switch handler. It starts radius monitoring only when all preconditions hold;
 * otherwise it stops GPSMapService and turns the switch back off.
 */
class MapAlarmToggleListener implements CompoundButton.OnCheckedChangeListener {
    final GPSMapActivity activity;
    final Menu menu;

    MapAlarmToggleListener(GPSMapActivity activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new switch state is reported before the checks, so the activity sees it even if the
        // else branch resets it.
        activity.setMapAlarmActive(buttonView.isChecked());
        final Boolean smsNumberAvailable = activity.hasSmsNumber();
        final Boolean contactNumberAvailable = activity.hasContactNumber(activity.getBaseContext());
        final Boolean radiusValid = activity.isRadiusValid(activity.getBaseContext());
        // null without a location permission counts as no fix
        final Boolean locationAvailable = Boolean.TRUE.equals(activity.isLocationAvailable());
        final Boolean activateMapAlarm = activity.isRadiusToggleOn();
        final Boolean repeatActive = activity.isRepeatActive();
        final Boolean gpsEnabled = activity.isGPSEnabled(activity.getBaseContext());

        // Switching off stops the service. If only the SMS number is missing while switching on,
        // neither branch runs and the switch stays as the user set it.
        if (activateMapAlarm & smsNumberAvailable & gpsEnabled & contactNumberAvailable & radiusValid & locationAvailable) {
            final Location mapCenter = activity.loadPointLocation();
            // The radius centre is kept while a repeated alarm is active, else the current point
            // becomes the centre; the circle below is drawn around the stored centre.
            if (!repeatActive){
                activity.saveRadiusLocation((float)mapCenter.getLatitude(), (float)mapCenter.getLongitude());
            }

            activity.map.clear();

            AbstractTrayPreference prefs = new AppPreferences(activity.getBaseContext());
            final float radiusLatitude = prefs.getFloat("RADIUS_LATITUDE_KEY", 0.0F);
            final float radiusLongitude = prefs.getFloat("RADIUS_LONGITUDE_KEY", 0.0F);

            final LatLng mapCenterLatLng = new LatLng(radiusLatitude, radiusLongitude);

            // Radius in metres, defaulting to 100 when unset.
            final long longNumbersToDisplay = prefs.getLong("point_radius_key", 100L);
            final int intNumbersToDisplay = (int) longNumbersToDisplay;

            CircleOptions circleOptions = new CircleOptions()
                    .center(mapCenterLatLng)
                    .radius(intNumbersToDisplay)
                    .fillColor(0x44FF0000)
                    .strokeColor(Color.RED)
                    .strokeWidth(8);

            // The circle is drawn and stored only while GPS is enabled.
            if(activity.isGPSEnabled(activity.getBaseContext())){
                final Circle circle = activity.map.addCircle(circleOptions);
                activity.saveRadiusCircle(circle);
            }

            final Intent reactivate = new Intent(activity.getBaseContext(), Reactivate.class);
            activity.getBaseContext().startService(reactivate);
            final Intent mapservice = new Intent(activity.getBaseContext(), GPSMapService.class);
            activity.getBaseContext().startService(mapservice);
        }
        else if ( !activateMapAlarm | !gpsEnabled | !radiusValid | !locationAvailable | !contactNumberAvailable) {
            final Intent mapservice = new Intent(activity.getBaseContext(), GPSMapService.class);
            activity.stopService(mapservice);
            activity.setMapAlarmActive(false);
            // setChecked(false) calls this listener again once when the switch was on; that pass
            // takes this branch again and changes nothing more.
            final MenuItem item = menu.findItem(R.id.tb_map_alarm);
            final View actionView = item.getActionView();
            final Switch alarmSwitch = actionView.findViewById(R.id.onoffbutton_1);
            alarmSwitch.setChecked(false);
            activity.map.clear();
        }
    }


}
