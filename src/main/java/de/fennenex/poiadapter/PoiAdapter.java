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
 * Shows PoiItem rows. The constructor publishes itself, the map and the context in static fields
 * that every row listener reads.
 */
public class PoiAdapter extends RecyclerView.Adapter {
    private static final String TAG = PoiAdapter.class.getSimpleName();

    static PoiAdapter instance;
    static GoogleMap map;
    static Context context;
    List items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PoiViewHolder holder = (PoiViewHolder) viewHolder;
        PoiItem item = (PoiItem) items.get(i);
        holder.header.setText(item.getName());
        // Distance is appended as returned, e.g. "ca. 1.2 km".
        holder.footer.setText(new StringBuilder("ca. ").append(item.getDistance()).append(" km").toString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PoiViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nearby_poi_result_row_item, viewGroup, false));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public PoiAdapter(Context context, GoogleMap googleMap, List elements) {
        items = elements;
        PoiAdapter.context = context;
        instance = this;
        // A second adapter overwrites these statics, so rows of the first one act on the new list
        // and map.
        map = googleMap;
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw.
        return items.size();
    }
}
