/*
 * Holds words in insertion order with duplicates dropped. contains tests one word, and containsAny
 * reports whether any element of an array is in the set.
 */
package de.fennenex.voiceactivation;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/*
 * Class representing a set of words.
 */

public class WordSet {

    private Set words;

    public WordSet(List list) {
        this.words = new LinkedHashSet(list);
    }

    public boolean contains(String word) {
        return words.contains(word);
    }

    public boolean containsAny(String[] phrase) {
        for (String part : phrase) {
            // Calls the overridable contains, so NormalizedWordSet encodes each part before the
            // lookup.
            if (contains(part)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String word : (Set<String>)words) {
            sb.append(word).append(" ");
        }
        // trim drops the space left after the last word.
        return sb.toString().trim();
    }

}
