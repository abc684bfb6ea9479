package de.fennenex.reminder;

import de.fennenex.IndexedPair;

import java.util.Comparator;

/**
 * Orders the rows alphabetically by their shown text, ignoring case.
 */
class ReminderComparator implements Comparator<IndexedPair> {

    final ReminderListAdapter adapter;

    ReminderComparator(ReminderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(IndexedPair first, IndexedPair second) {
        return first.text.compareToIgnoreCase(second.text);
    }
}
