/*
 * Pairs a numeric code with a text message; both fields are public and can be changed.
 */
package de.fennenex;

public class CodedMessage {
    public int code;
    public String message;

    public CodedMessage() {
    }

    public CodedMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
