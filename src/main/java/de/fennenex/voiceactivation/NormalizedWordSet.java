/*
 * WordSet that stores and looks up words by their Cologne phonetic code, so spellings with the
 * same code match, e.g. "Meier" and "Mayer". The constructor and contains both pass words through
 * one shared static ColognePhonetic encoder.
 */
package de.fennenex.voiceactivation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.language.ColognePhonetic;

public class NormalizedWordSet extends WordSet {

    protected static ColognePhonetic normalizer =
          new ColognePhonetic();


    public NormalizedWordSet(String... words) {
        // Words are encoded before the superclass builds its set, so words sharing a code are kept
        // once.
        super(normalizeAll(words));
    }

    private static List<String> normalizeAll(String[] words) {
        List<String> normList = new ArrayList<String>();
        List wordList = Arrays.asList(words);
        for (Iterator i=wordList.iterator();i.hasNext();) {
            normList.add(normalize((String)i.next()));
        }
        return normList;
    }

    @Override
    public boolean contains(String word) {
        return super.contains(normalizer.encode(word));
    }

    private static String normalize(String word) {

        return normalizer.encode(word);
    }

}
