package de.fennenex.voiceactivation;

/**
 * A phrase and the words it is made of.
 */
public class SpokenPhrase {

    private String text;
    private String words[];

    public SpokenPhrase(String text) {
        this.text = text;
        // Splits on single whitespace characters, so "a  b" gives "a", "", "b". Trailing empty
        // strings are dropped.
        this.words = text.split("\\s");
    }

    public String[] getWords() {
        return words;
    }

    @Override
    public String toString() {
        return text;
    }

}
