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
        // Opens the details for this row's item. Context and item list come from static adapter
        // fields, so the adapter created last is used.
        Intent intent = new Intent(PoiAdapter.context, NearbyPOIDetailActivity.class);
        intent.putExtra("reference", ((PoiItem) PoiAdapter.instance.items.get(holder.getLayoutPosition())).getReference());
        intent.putExtra("distance", ((PoiItem) PoiAdapter.instance.items.get(holder.getLayoutPosition())).getDistance());
        PoiAdapter.context.startActivity(intent);
    }
}
