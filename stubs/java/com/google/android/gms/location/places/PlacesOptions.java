// Stand-in for Google Play services' PlacesOptions: the project passes null; no options exist here.
package com.google.android.gms.location.places;

public final class PlacesOptions {
    private PlacesOptions() {
    }
}
