package de.fennenex;

/**
 * A text together with the index it had before sorting.
 */
public class IndexedPair {

    public int index;
    public String text;

    public IndexedPair(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
