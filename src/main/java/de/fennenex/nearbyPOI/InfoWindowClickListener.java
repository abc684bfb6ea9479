/*
 * Looks up the PoiItem that ShowResultsUiUpdater stored for the tapped marker in activity.markers,
 * then starts NearbyPOIDetailActivity with its Places reference and distance as extras.
 */
package de.fennenex.nearbyPOI;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A tap on a marker's info window opens the details of its place.
 */
final class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

    final NearbyPOISearchResultsActivity activity;

    InfoWindowClickListener(NearbyPOISearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // A marker missing from markers gives null here, and the next line then throws.
        PoiItem item = (PoiItem) activity.markers.get(marker);
        Intent intent = new Intent(activity, NearbyPOIDetailActivity.class);
        intent.putExtra("reference", item.getReference());
        intent.putExtra("distance", item.getDistance());
        activity.startActivity(intent);
    }
}
