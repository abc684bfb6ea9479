/*
 * Click handler that opens the search results screen, passing the specialist term at a fixed index
 * as its "searchterm" extra.
 */
package de.fennenex.nearbyPOI;

import android.content.Intent;
import android.view.View;

// =================================================================
// class SpecialistTermClickListener
// =================================================================
class SpecialistTermClickListener implements View.OnClickListener {

    final NearbyPOIActivity activity;
    /**
     * Index into specialistsList, set at construction and never changed.
     */
    final int position;

    SpecialistTermClickListener(NearbyPOIActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void onClick(View v) {
        Intent nearbyPOISearchResultsActivity = new Intent(
                activity,
                NearbyPOISearchResultsActivity.class);
        // The term is looked up on each click, not at construction. If specialistsList has shrunk
        // below position by then, get throws IndexOutOfBoundsException.
        nearbyPOISearchResultsActivity.putExtra("searchterm",
                activity.specialistsList.get(position));
        activity.startActivity(nearbyPOISearchResultsActivity);
    }

}
