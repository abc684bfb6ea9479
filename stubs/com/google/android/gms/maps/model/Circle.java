// Stand-in for Google Play services' Circle: a circle kept by the stand-in GoogleMap; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final CircleOptions options;
    private final Collection<Circle> owner;

    public Circle(CircleOptions options, Collection<Circle> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public void remove() {
        owner.remove(this);
    }
}
