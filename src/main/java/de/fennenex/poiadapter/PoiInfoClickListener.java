package de.fennenex.poiadapter;

import android.content.Intent;
import android.view.View;

import de.fennenex.nearbyPOI.NearbyPOIDetailActivity;
import de.fennenex.nearbyPOI.PoiItem;

class PoiInfoClickListener implements View.OnClickListener {
    final PoiViewHolder holder;

    PoiInfoClickListener(PoiViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Opens the details for this row's item, from the context and item list of the row's
        // adapter.
        Intent intent = new Intent(holder.adapter.context, NearbyPOIDetailActivity.class);
        intent.putExtra("reference", ((PoiItem) holder.adapter.items.get(holder.getLayoutPosition())).getReference());
        intent.putExtra("distance", ((PoiItem) holder.adapter.items.get(holder.getLayoutPosition())).getDistance());
        holder.adapter.context.startActivity(intent);
    }
}
