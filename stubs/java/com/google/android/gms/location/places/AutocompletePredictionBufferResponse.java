// Stand-in for Google Play services' AutocompletePredictionBufferResponse: the predictions of one query.
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class AutocompletePredictionBufferResponse extends DataBuffer<AutocompletePrediction> {
    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions);
    }
}
