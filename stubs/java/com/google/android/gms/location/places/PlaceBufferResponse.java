// Stand-in for Google Play services' PlaceBufferResponse: the places found for the asked ids.
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class PlaceBufferResponse extends DataBuffer<Place> {
    PlaceBufferResponse(List<Place> places) {
        super(places);
    }
}
