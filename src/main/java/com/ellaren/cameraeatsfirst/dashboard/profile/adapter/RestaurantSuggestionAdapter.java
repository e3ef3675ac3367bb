package com.ellaren.cameraeatsfirst.dashboard.profile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Tasks;
import com.ellaren.cameraeatsfirst.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Adapter that handles Autocomplete requests from the Places Geo Data API.
 * Results are returned as autocomplete predictions.
 */
public class RestaurantSuggestionAdapter extends ArrayAdapter {

    /**
     * Count and rows come from places, not from the ArrayAdapter's own list. places is empty until
     * a query returns results.
     */
    private OnPlaceSelectedListener listener;
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    /**
     * Current results returned by this adapter.
     */
    public ArrayList<AutocompletePrediction> places = new ArrayList<>();
    /**
     * Handles autocomplete requests.
     */
    private com.google.android.gms.location.places.GeoDataClient geoDataClient;
    /**
     * The bounds used for Places Geo Data autocomplete API requests.
     */
    private LatLngBounds bounds;
    /**
     * The autocomplete filter used to restrict queries to a specific set of place types.
     */
    private AutocompleteFilter autocompleteFilter;

    Context context;
    private com.google.android.gms.common.api.GoogleApiClient apiClient;

    @Override
    public Object getItem(int i) {
        return getPlace(i);
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener l) {
        listener = l;
    }

    /**
     * Constructor.
     *
     * @param context            the context
     * @param apiClient          the API client
     * @param geoDataClient      the client that runs the autocomplete queries
     * @param bounds             the bounds used to request place predictions
     * @param autocompleteFilter the autocomplete filter used to specify specific place types
     */
    public RestaurantSuggestionAdapter(Context context, com.google.android.gms.common.api.GoogleApiClient apiClient,
                                       com.google.android.gms.location.places.GeoDataClient geoDataClient,
                                       LatLngBounds bounds, AutocompleteFilter autocompleteFilter) {
        // bounds and autocompleteFilter are passed unchanged to every query.
        super(context, R.layout.restaurant_suggestion_list_item);
        this.context = context;
        this.apiClient = apiClient;
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.autocompleteFilter = autocompleteFilter;
    }

    /**
     * Returns the number of results received in the last autocomplete query.
     */
    @Override
    public int getCount() {
        return places.size();
    }

    /**
     * Returns an item from the last autocomplete query.
     */
    public AutocompletePrediction getPlace(int position) {
        return places.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.restaurant_suggestion_list_item, parent, false);
        } else {
            view = convertView;
        }

        final AutocompletePrediction place = getPlace(position);
        TextView name = (TextView) view.findViewById(R.id.restaurant_suggestion_name);
        TextView address = (TextView) view.findViewById(R.id.restaurant_suggestion_address);

        // The same call supplies the text written into the field when a suggestion is chosen.
        name.setText(place.getPrimaryText(null));
        address.setText(place.getSecondaryText(null));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before rows can be tapped.
                listener.onPlaceSelected(place);
            }
        });

        return view;
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                ArrayList<AutocompletePrediction> resultList = new ArrayList<>();
                // performFiltering runs on the filter's worker thread, so the blocking query below
                // does not stall the UI.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    resultList = queryPredictions(constraint);
                }
                results.values = resultList;
                // queryPredictions returns null on failure, which counts as zero results.
                if (resultList != null) {
                    results.count = resultList.size();
                } else {
                    results.count = 0;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero results places keeps its previous contents; only the view is
                // invalidated.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    places = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getPrimaryText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    /**
     * Submits an autocomplete query to the Places Geo Data API to get predictions.
     *
     * @param constraint the query string
     */
    private ArrayList<AutocompletePrediction> queryPredictions(CharSequence constraint) {
        Log.i("PlaceAdapter", "Starting autocomplete query for: " + constraint);

        // Submit the query to the autocomplete API and retrieve a Task that will
        // contain the results when the query completes.
        com.google.android.gms.tasks.Task<AutocompletePredictionBufferResponse> results =
                geoDataClient.getAutocompletePredictions(constraint.toString(),
                        bounds, autocompleteFilter);

        // Block and wait for at most 60s for a result from the API.
        try {
            // After any of the exceptions below, control still goes on to read the task.
            Tasks.await(results, 60L, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        try {
            // If the task did not succeed, this read throws, and the method returns null after
            // showing a toast.
            AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();
            Log.i("PlaceAdapter", "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            // Freeze the results into an immutable list that can be stored safely.
            return com.google.android.gms.common.data.DataBufferUtils.freezeAndClose(autocompletePredictions);
        } catch (RuntimeExecutionException e) {
            Toast.makeText(getContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            Log.e("PlaceAdapter", "Error getting autocomplete prediction API call", e);
            return null;
        }
    }

    public interface OnPlaceSelectedListener {
        void onPlaceSelected(AutocompletePrediction place);
    }
}
