// Stand-in for Google Play services' GeoDataClient, answering from the place list shipped in
// stubs/resources/places.json instead of Google's servers: autocomplete finds the places whose name
// contains the typed text (ignoring case; places inside the bounds come first, as the bounds only bias
// the order), getPlaceById returns the places with those ids. Both return completed Tasks.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class GeoDataClient {
    private static final String PLACE_LIST = "/places.json";
    private static final Executor NOW = new Executor() {
        @Override
        public void execute(Runnable r) {
            r.run();
        }
    };
    private static List<Place> places;

    GeoDataClient() {
    }

    /**
     * The filter argument is never read, so no type or country restriction applies; in Play
     * services an AutocompleteFilter narrows the predictions.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query,
            final LatLngBounds bounds, AutocompleteFilter filter) {
        return Tasks.call(NOW, new Callable<AutocompletePredictionBufferResponse>() {
            @Override
            public AutocompletePredictionBufferResponse call() throws Exception {
                String typed = query.trim().toLowerCase(Locale.ROOT);
                List<AutocompletePrediction> inside = new ArrayList<>();
                List<AutocompletePrediction> outside = new ArrayList<>();
                if (!typed.isEmpty()) {
                    for (Place p : placeList()) {
                        if (!p.getName().toString().toLowerCase(Locale.ROOT).contains(typed)) continue;
                        boolean in = bounds != null && bounds.contains(p.getLatLng());
                        (in ? inside : outside).add(new Prediction(p, typed));
                    }
                }
                inside.addAll(outside);
                return new AutocompletePredictionBufferResponse(inside);
            }
        });
    }

    public Task<PlaceBufferResponse> getPlaceById(final String... placeIds) {
        return Tasks.call(NOW, new Callable<PlaceBufferResponse>() {
            @Override
            public PlaceBufferResponse call() throws Exception {
                List<Place> found = new ArrayList<>();
                for (String id : placeIds) {
                    for (Place p : placeList()) {
                        if (p.getId().equals(id)) found.add(p);
                    }
                }
                return new PlaceBufferResponse(found);
            }
        });
    }

    private static synchronized List<Place> placeList() throws Exception {
        if (places == null) {
            InputStream in = GeoDataClient.class.getResourceAsStream(PLACE_LIST);
            if (in == null) throw new IllegalStateException(PLACE_LIST + " is not on the class path");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            } finally {
                in.close();
            }
            JSONArray list = new JSONArray(bytes.toString("UTF-8"));
            List<Place> loaded = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                loaded.add(new Place(o.getString("id"), o.getString("name"), o.getString("address"),
                        new LatLng(o.getDouble("lat"), o.getDouble("lon"))));
            }
            places = Collections.unmodifiableList(loaded);
        }
        return places;
    }

    /** A match: the place name as primary text, its address as secondary; the style marks the typed text. */
    private static final class Prediction implements AutocompletePrediction {
        private final Place place;
        private final String typed;

        Prediction(Place place, String typed) {
            this.place = place;
            this.typed = typed;
        }

        @Override
        public AutocompletePrediction freeze() {
            // Returns this same object rather than a copy, unlike Play services, whose freeze
            // copies the entry out of its buffer.
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }

        @Override
        public String getPlaceId() {
            return place.getId();
        }

        @Override
        public List<Integer> getPlaceTypes() {
            // Always an empty list, whereas Play services gives the predicted place's type codes.
            return Collections.emptyList();
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            return styled(place.getName() + ", " + place.getAddress(), matchStyle);
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return styled(place.getName().toString(), matchStyle);
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return styled(place.getAddress().toString(), matchStyle);
        }

        private CharSequence styled(String text, CharacterStyle matchStyle) {
            if (matchStyle == null) return text;
            SpannableString s = new SpannableString(text);
            String lower = text.toLowerCase(Locale.ROOT);
            for (int i = lower.indexOf(typed); i >= 0; i = lower.indexOf(typed, i + typed.length())) {
                s.setSpan(CharacterStyle.wrap(matchStyle), i, i + typed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return s;
        }
    }
}
