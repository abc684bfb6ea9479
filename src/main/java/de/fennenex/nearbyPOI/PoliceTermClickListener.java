package de.fennenex.nearbyPOI;

import android.content.Intent;
import android.view.View;

// =================================================================
// class PoliceTermClickListener
// =================================================================
class PoliceTermClickListener implements View.OnClickListener {

    final NearbyPOIActivity activity;
    /**
     * Index into policeList, fixed when the listener is created.
     */
    final int position;

    PoliceTermClickListener(NearbyPOIActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void onClick(View v) {
        Intent nearbyPOISearchResultsActivity = new Intent(
                activity,
                NearbyPOISearchResultsActivity.class);
        // Read at click time, so policeList must still have this index or get throws.
        nearbyPOISearchResultsActivity.putExtra("searchterm",
                activity.policeList.get(position));
        activity.startActivity(nearbyPOISearchResultsActivity);
    }

}
