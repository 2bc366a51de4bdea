// Stand-in for Google Play services' BitmapDescriptor: a marker icon, remembered by its drawable id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Not in Play services: tells icons apart in tests. */
    public int getResourceId() {
        return resourceId;
    }
}
