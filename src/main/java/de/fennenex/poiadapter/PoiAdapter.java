/*
 * RecyclerView adapter over a raw list of PoiItem objects. onCreateViewHolder inflates
 * nearby_poi_result_row_item into a PoiViewHolder bound to this adapter, and onBindViewHolder puts
 * each item's name and distance into it. The list is kept as given, not copied.
 */
package de.fennenex.poiadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

import de.fennenex.R;
import de.fennenex.nearbyPOI.PoiItem;

import java.util.List;

/**
 * Shows PoiItem rows. Each row's listeners read the list, the map and the context of the adapter
 * that created the row.
 */
public class PoiAdapter extends RecyclerView.Adapter {
    private static final String TAG = PoiAdapter.class.getSimpleName();

    GoogleMap map;
    Context context;
    List items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PoiViewHolder holder = (PoiViewHolder) viewHolder;
        // Every element must be a PoiItem, or this cast throws ClassCastException.
        PoiItem item = (PoiItem) items.get(i);
        holder.header.setText(item.getName());
        // Distance is printed as returned, e.g. 1.3 gives "ca. 1.3 km".
        holder.footer.setText(new StringBuilder("ca. ").append(item.getDistance()).append(" km").toString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PoiViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nearby_poi_result_row_item, viewGroup, false), this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public PoiAdapter(Context context, GoogleMap googleMap, List elements) {
        items = elements;
        this.context = context;
        map = googleMap;
    }

    @Override
    public int getItemCount() {
        // items must be non-null; the count comes straight from the list.
        return items.size();
    }
}
