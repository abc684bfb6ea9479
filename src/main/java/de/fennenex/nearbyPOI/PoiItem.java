package de.fennenex.nearbyPOI;

import com.google.android.gms.maps.model.Marker;

/**
 * One found place: its name, its Places reference for the details, its distance in km and its
 * marker on the map.
 */
public class PoiItem {

    private final String name;
    private final String reference;
    private final double distance;
    private final Marker marker;

    PoiItem(String name, String reference, double distance, Marker marker) {
        this.name = name;
        this.reference = reference;
        this.distance = distance;
        this.marker = marker;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public double getDistance() {
        return distance;
    }

    public Marker getMarker() {
        return marker;
    }
}
