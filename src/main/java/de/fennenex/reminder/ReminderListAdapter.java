/*
 * Fills a RecyclerView with reminder rows. buildItems reads every reminder from the activity's
 * database, sorts them with ReminderComparator and wraps each one in a ReminderRow. While doing so
 * it records in activity.positions which stored position each displayed row came from. The adapter
 * owns its item list and swaps the whole list in replaceItems and refreshItems; of these only
 * refreshItems notifies the RecyclerView. onCreateViewHolder inflates recycle_items, and
 * onBindViewHolder copies one row's fields into its ReminderViewHolder.
 */
package de.fennenex.reminder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fennenex.IndexedPair;
import de.fennenex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReminderListAdapter extends RecyclerView.Adapter {

    final Remindly_Main_Activity activity;
    private ArrayList items;

    public ReminderListAdapter(Remindly_Main_Activity activity) {
        this.items = new ArrayList();
        this.activity = activity;
    }

    /**
     * The fields go into parallel lists in database order, so pair index i points at the i-th
     * entry in every list. The title is the reminder's title and subtitle joined by a space. After
     * sorting, y is the display position, and activity.positions maps it to that entry's stored
     * position. For example, if the third entry sorts first, key 0 gets position.get(2).
     */
    public List buildItems(int sort) {
        List<ReminderRow> tempList = new ArrayList<>();
        List<ReminderEntry> entries = activity.database.getAllReminders();
        List<String> id = new ArrayList<>();
        List<String> date = new ArrayList<>();
        List<String> time = new ArrayList<>();
        List<String> note = new ArrayList<>();
        List<String> location = new ArrayList<>();
        List<String> title = new ArrayList<>();
        List<Integer> position = new ArrayList<>();
        List<IndexedPair> pairs = new ArrayList<>();
        for (ReminderEntry entry : entries) {
            id.add(entry.getId());
            title.add(entry.getTitle() + " " + entry.getSubtitle());
            date.add(entry.getDate());
            time.add(entry.getTime());
            note.add(entry.getNote());
            location.add(entry.getLocation());
            position.add(entry.getPosition());
        }

        int i = 0;
        for (int j = 0; j < id.size(); i++, j++) {
            pairs.add(new IndexedPair(i, title.get(j)));
        }

        Collections.sort(pairs, new ReminderComparator(this));

        int y = 0;
        for (IndexedPair indexRow : pairs) {
            int index = indexRow.index;
            tempList.add(new ReminderRow(this, id.get(index), title.get(index), date.get(index),
                    time.get(index), note.get(index), location.get(index)));
            // Keys run from 0 up in display order, so a row's adapter position finds the stored
            // position of the reminder it shows.
            activity.positions.put(y, position.get(index));
            y++;
        }

        return tempList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReminderViewHolder viewHolder = (ReminderViewHolder) holder;
        ReminderRow row = (ReminderRow) this.items.get(position);
        viewHolder.setId(row.id);
        viewHolder.setTitle(row.title);
        viewHolder.setDetails(row.date, row.time, row.note);
        viewHolder.setLocation(row.location);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, parent, false);
        return new ReminderViewHolder(this, view, this);
    }

    public void replaceItems(int sort) {
        this.items.clear();
        this.items.addAll(this.buildItems(sort));
    }

    public void removeItem(int position) {
        if (this.items.isEmpty()) {
            return;
        }

        this.items.remove(position);
        // notifyItemRemoved lets the RecyclerView animate the single removal instead of rebinding
        // every row.
        this.notifyItemRemoved(position);
    }

    public void refreshItems(int sort) {
        this.items.clear();
        this.items.addAll(this.buildItems(sort));
        // notifyDataSetChanged is needed because the whole list was rebuilt and may have been
        // reordered.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
