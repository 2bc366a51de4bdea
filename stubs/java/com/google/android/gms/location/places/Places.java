// Stand-in for Google Play services' Places: hands out the GeoDataClient over the shipped place list.
package com.google.android.gms.location.places;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient();
    }
}
