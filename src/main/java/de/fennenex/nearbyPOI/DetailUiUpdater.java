/*
 * Renders a place-details response on the detail screen. It reads the "result" object of the
 * array's first element and passes its name, address, phone, website and opening hours to
 * NearbyPOIDetailActivity.showPlaceDetails. A failed request, a null array and a JSON read error
 * all end in the same toast-and-finish path.
 */
package de.fennenex.nearbyPOI;

import android.widget.Toast;

import de.fennenex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the place from a details response; when there is none, says so and leaves the screen.
 */
final class DetailUiUpdater implements Runnable {

    final NearbyPOIDetailActivity activity;
    final boolean success;
    final JSONArray result;

    DetailUiUpdater(NearbyPOIDetailActivity activity, boolean success, JSONArray result) {
        this.activity = activity;
        this.success = success;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            if (success && result != null) {
                // A missing index 0 or "result" throws here and lands in the catch; the optString
                // fields below give empty text instead of throwing.
                JSONObject place = result.getJSONObject(0).getJSONObject("result");
                NearbyPOIDetailActivity.showPlaceDetails(activity, place.optString("name"),
                        place.optString("formatted_address"), place.optString("formatted_phone_number"),
                        place.optString("website"), place.optJSONObject("opening_hours"));
                // Returning here is what skips the failure toast below.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(activity, R.string.nearbyPOI_no_details, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
