package de.fennenex.request;

/**
 * Checked exception with only a message, no status or cause.
 */
public class SimpleException extends Exception {
    /**
     * Constructs a SimpleException with the given message
     * @param message Exception message
     */
    public SimpleException(String message) {
        super(message);
    }
}
