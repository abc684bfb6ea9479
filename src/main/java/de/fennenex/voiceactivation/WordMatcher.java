package de.fennenex.voiceactivation;

/**
 * Declares no methods; implementing it adds only this type.
 */
public interface WordMatcher {

}
