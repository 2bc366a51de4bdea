package com.elrivio.rainbirdgeo.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Adapter that handles Autocomplete requests from the Places Geo Data Client.
 * {@link AutocompletePrediction} results from the API are frozen, and this adapter lists those of
 * them that lie nearby. (See {@link AutocompletePrediction#freeze()}.)
 * <p>
 * Note that this adapter requires a valid {@link GeoDataClient}.
 */
public class PlaceAutocompleteAdapter
        extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocomplete";
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * Current results returned by this adapter.
     */
    private ArrayList<AutocompletePrediction> mResultList = new ArrayList<>();

    /**
     * Handles autocomplete requests.
     */
    private GeoDataClient mGeoDataClient;

    /**
     * The bounds used to limit the number of results counts.
     */
    private LatLngBounds mBounds;

    /**
     * The autocomplete filter used to restrict queries to a specific set of place types.
     */
    private AutocompleteFilter mPlaceFilter;

    private Location myLocation;

    /**
     * Initializes with a resource for text rows and autocomplete query bounds.
     *
     * @see ArrayAdapter#ArrayAdapter(Context, int)
     */
    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient,
                                    LatLngBounds bounds, AutocompleteFilter filter, Location location) {
        // The two-line platform layout supplies text1 and text2, which getView fills.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        Log.v(TAG, "PlaceAutocompleteAdapter constructor");
        mGeoDataClient = geoDataClient;
        mBounds = bounds;
        mPlaceFilter = filter;
        myLocation = location;
    }

    /**
     * Sets the bounds for all subsequent queries.
     */
    public void setBounds(LatLngBounds bounds) {
        Log.v(TAG, "PlaceAutocompleteAdapter setBounds");
        mBounds = bounds;
    }

    /**
     * Returns the number of results received in the last autocomplete query.
     */
    @Override
    public int getCount() {
        Log.v(TAG, "PlaceAutocompleteAdapter getCount");
        // mResultList starts empty and is replaced in publishResults, when a query returned
        // results.
        return mResultList.size();
    }

    /**
     * Returns an item from the last autocomplete query.
     */
    @Override
    public AutocompletePrediction getItem(int position) {
        Log.v(TAG, "PlaceAutocompleteAdapter AutocompletePrediction getItem, position=" + position);
        return mResultList.get(position);
    }

    /**
     * Returns the view for a specific item in the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super binds the item's toString() into text1; both lines are overwritten below.
        View row = super.getView(position, convertView, parent);
        Log.v(TAG, "PlaceAutocompleteAdapter getView");
        // Sets the primary and secondary text for a row.
        // Note that getPrimaryText() and getSecondaryText() return a CharSequence that may contain
        // styling based on the given CharacterStyle.

        AutocompletePrediction item = getItem(position);

        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        // STYLE_BOLD is one shared span; for API predictions it marks the matched text, while
        // CustomAutoComplete items ignore it.
        textView1.setText(item.getPrimaryText(STYLE_BOLD));
        textView2.setText(item.getSecondaryText(STYLE_BOLD));

        return row;
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        Log.v(TAG, "PlaceAutocompleteAdapter getFilter");
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.v(TAG, "PlaceAutocompleteAdapter getFilter/ performFiltering");
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                ArrayList<AutocompletePrediction> resultList = new ArrayList<>();
                // A null constraint gives an empty list and a count of 0.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    Log.v(TAG, "Constraint=" + constraint);
                    resultList = getAutocomplete(constraint);
                }

                results.values = resultList;
                // getAutocomplete returns null on failure; this turns that into a count of 0.
                if (results.values != null) {
                    results.count = resultList.size();
                } else {
                    results.count = 0;
                }
                Log.v(TAG, "Filter 된 결과");
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.v(TAG, "Filter 된 결과를 받는다.");
                Log.v(TAG, "PlaceAutocompleteAdapter getFilter/ publishResults");

                // Zero or null results only invalidate the view; mResultList keeps its previous
                // list.
                if (results != null && results.count > 0) {
                    Log.v(TAG, "PlaceAutocompleteAdapter RESULT=" + results.values.toString());

                    ArrayList<AutocompletePrediction> resultList = (ArrayList<AutocompletePrediction>) results.values;
                    final int resultCount = resultList.size();
                    Log.v(TAG, "루프 시작");
                    for (int i = 0; i < resultCount; i++) {
                        // One place-details request per prediction, each awaited for up to 60
                        // seconds before the next is issued; mUpdatePlaceDetailsCallback runs as
                        // each completes.
                        final Task<PlaceBufferResponse> placeResult = mGeoDataClient.getPlaceById(resultList.get(i).getPlaceId());
                        placeResult.addOnCompleteListener(mUpdatePlaceDetailsCallback);
                        try {
                            Log.v(TAG, "대기");
                            Tasks.await(placeResult, 60, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.v(TAG, "루프 끝");

                    // The adapter's data starts empty; mUpdatePlaceDetailsCallback adds the nearby
                    // places.
                    mResultList = new ArrayList<>();
                    Log.v(TAG, "데이터 변경.");
                    notifyDataSetChanged();
                } else {
                    // No results were returned, invalidate the data.
                    notifyDataSetInvalidated();
                }

            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                Log.v(TAG, "PlaceAutocompleteAdapter getFilter/ convertResultToString");
                // Override this method to display a readable result in the AutocompleteTextView
                // when clicked.
                if (resultValue instanceof AutocompletePrediction) {
                    // A null style gives plain text, which the text box shows once a suggestion is
                    // picked.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }



        };
    }



    /**
     * Takes the first place in the buffer and appends it to mResultList only if it lies under
     * 62000 metres from the point 37, 127 (distanceTo gives metres). For example, a place 0.5
     * degrees of latitude north of it is about 55.6 km away and is kept. The buffer is released
     * after reading, also when the request failed.
     */
    private OnCompleteListener<PlaceBufferResponse> mUpdatePlaceDetailsCallback
            = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            PlaceBufferResponse places = null;
            try {
                places = task.getResult();

                // Get the Place object from the buffer.
                final Place place = places.get(0);
                Log.v(TAG, "PLACE NAME=" + place.getName());
                Log.v(TAG, "PLACE ADDRESS=" + place.getAddress());
                Log.v(TAG, "PLACE Lat=" + place.getLatLng().latitude);
                Log.v(TAG, "PLACE Lon=" + place.getLatLng().longitude);

                Log.v(TAG, "DISTANCE = " + getDistanceBtwTwoPoints(37.000000, 127.000000, place.getLatLng().latitude, place.getLatLng().longitude));
                if (getDistanceBtwTwoPoints(37.000000, 127.000000, place.getLatLng().latitude, place.getLatLng().longitude) < 62000) {
                    CustomAutoComplete item = new CustomAutoComplete();
                    item.setFullName(place.getName().toString());
                    item.setPlaceId(place.getId());
                    item.setPrimaryText(place.getName().toString());
                    item.setSecondaryText(place.getAddress().toString());

                    mResultList.add(item);
                    notifyDataSetChanged();
                }
            } catch (RuntimeRemoteException | RuntimeExecutionException | IllegalStateException e) {

                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete.");
                return;
            } finally {
                if (places != null) places.release();
            }
        }
    };

    /*
     * First pass parameter as Source Latitude & Longitude then pass second as destination's Latitude & Longitude
     */
    public double getDistanceBtwTwoPoints(double srcLatitude, double srcLongitude, double destiLatitude, double destiLongitude) {
        Location l1 = new Location("A");
        l1.setLatitude(srcLatitude);
        l1.setLongitude(srcLongitude);
        Location l2 = new Location("B");
        l2.setLatitude(destiLatitude);
        l2.setLongitude(destiLongitude);
        double distance = l1.distanceTo(l2);
        Log.v(TAG, "getDistanceBtwTwoPoints=" + distance);
        return distance;
    }


    /**
     * Submits an autocomplete query to the Places Geo Data Autocomplete API.
     * Results are returned as frozen AutocompletePrediction objects, ready to be cached.
     * Returns an empty list if no results were found.
     * Returns null if the query did not complete successfully.
     * This method MUST be called off the main UI thread, as it will block until data is returned
     * from the API, which may include a network request.
     *
     * @param constraint Autocomplete query string
     * @return Results from the autocomplete API or null if the query was not successful.
     * @see GeoDataClient#getAutocompletePredictions(String, LatLngBounds, AutocompleteFilter)
     * @see AutocompletePrediction#freeze()
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        Log.i(TAG, "Starting autocomplete query for: " + constraint);

        // Submit the query to the autocomplete API and retrieve a Task that will
        // contain the results when the query completes.
        Task<AutocompletePredictionBufferResponse> results =
                mGeoDataClient.getAutocompletePredictions(constraint.toString(), mBounds,
                        mPlaceFilter);

        // This method should have been called off the main UI thread. Block and wait for at most 60s
        // for a result from the API.
        try {
            // A timeout, interruption or failure is only logged here; the outcome is read from the
            // task below.
            Tasks.await(results, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        try {
            // Throws RuntimeExecutionException when the task failed, or IllegalStateException when
            // it did not complete in time, handled below by a toast and a null return.
            AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Freeze the results immutable representation that can be stored safely.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        } catch (RuntimeExecutionException | IllegalStateException e) {
            // Handle the exception thrown by task.
            Toast.makeText(getContext(), "Error contacting API: " + e.toString(),
                    Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error getting autocomplete prediction API call", e);
        }
        // null means the query failed; performFiltering reports it as 0 results.
        return null;
    }


}
