/*
 * Turns a places-search JSON array into map markers and list rows. For each entry it reads
 * geometry.location, computes the haversine distance from activity.lastLocation and adds a marker.
 * It then records the PoiItem in activity.markers, which InfoWindowClickListener reads, and in a
 * local list that goes to showResults. lastLocation must be set before this runs.
 */
package de.fennenex.nearbyPOI;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts each found place on the map and in the list, in the order the search returned them. An
 * empty or unreadable result shows the no-result state instead.
 */
final class ShowResultsUiUpdater implements Runnable {

    final NearbyPOISearchResultsActivity activity;
    final JSONArray results;

    ShowResultsUiUpdater(NearbyPOISearchResultsActivity activity, JSONArray results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public void run() {
        if (results.length() == 0) {
            new NoResultsUiUpdater(activity).run();
            return;
        }
        List<PoiItem> places = new ArrayList<>();
        try {
            // A JSONException on any entry ends the loop at once: markers added for earlier
            // entries stay on the map and in markers, but showResults is not called.
            for (int i = 0; i < results.length(); i++) {
                JSONObject place = results.getJSONObject(i);
                JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                double lat = location.getDouble("lat");
                double lng = location.getDouble("lng");
                String name = place.getString("name");
                double distance = activity.haversineDistance(activity.lastLocation.getLatitude(),
                        activity.lastLocation.getLongitude(), lat, lng);
                Marker marker = NearbyPOISearchResultsActivity.addMarker(activity, new LatLng(lat, lng), name);
                // Unlike the fields read above, a missing reference does not abort the loop.
                PoiItem item = new PoiItem(name, place.optString("reference"), distance, marker);
                activity.markers.put(marker, item);
                places.add(item);
            }
        } catch (JSONException e) {
            new NoResultsUiUpdater(activity).run();
            return;
        }
        NearbyPOISearchResultsActivity.showResults(activity, places);
    }
}
