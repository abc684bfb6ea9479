/*
 * Empty type used only as an extra constructor parameter; callers pass null.
 */
package de.fennenex.helper;

class ConstructorMarker {

}
