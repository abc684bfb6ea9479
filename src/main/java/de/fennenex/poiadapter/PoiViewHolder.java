/*
 * Row holder for PoiAdapter. It looks up the header and footer views once. Taps on the ivInfo icon
 * go to PoiInfoClickListener. Taps on the rest of the row are handled here: the adapter's map pans
 * to that item's marker.
 */
package de.fennenex.poiadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;

import de.fennenex.R;
import de.fennenex.nearbyPOI.PoiItem;

public class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView header;
    public TextView footer;
    final PoiAdapter adapter;

    public PoiViewHolder(View itemView, PoiAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        // Looking the views up here keeps binding down to setting text.
        header = (TextView) itemView.findViewById(R.id.header);
        footer = (TextView) itemView.findViewById(R.id.footer);

        itemView.findViewById(R.id.ivInfo).setOnClickListener(new PoiInfoClickListener(this));

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // newLatLng pans without changing the zoom. It uses the map and the list of this row's
        // adapter.
        adapter.map.animateCamera(CameraUpdateFactory.newLatLng(((PoiItem) adapter.items.get(getLayoutPosition())).getMarker().getPosition()));
    }
}
