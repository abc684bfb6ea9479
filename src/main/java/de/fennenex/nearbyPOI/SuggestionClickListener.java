package de.fennenex.nearbyPOI;

import android.content.Intent;
import android.view.View;

// =================================================================
// class SuggestionClickListener
// =================================================================
class SuggestionClickListener implements View.OnClickListener {

    final NearbyPOIActivity activity;
    /**
     * Index into trafficPoliceList, fixed when the listener is created.
     */
    final int position;

    SuggestionClickListener(NearbyPOIActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void onClick(View v) {
        Intent nearbyPOISearchResultsActivity = new Intent(
                activity,
                NearbyPOISearchResultsActivity.class);
        // Read at click time, so trafficPoliceList must still have this index or get throws.
        nearbyPOISearchResultsActivity.putExtra("searchterm",
                activity.trafficPoliceList.get(position));
        activity.startActivity(nearbyPOISearchResultsActivity);
    }

}
