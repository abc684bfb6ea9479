/*
 * Declares a single callback with no arguments and no result, so an action can be handed over and
 * run later.
 */
package de.fennenex;

public interface ActionCallback {
	void execute();
}
