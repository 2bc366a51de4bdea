// Stand-in for Google Play services' Marker: a marker on a GoogleMap, with its position and icon.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; Play services requires a position. */
    public Marker(MarkerOptions options) {
        if (options.position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Not in Play services: the icon, for tests; null is the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
