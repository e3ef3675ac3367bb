/*
 * ArrayAdapter that feeds an autocomplete field with place predictions from a GeoDataClient. Its
 * filter runs the query on the filter's worker thread and blocks for up to 60 seconds. The result
 * buffer is frozen into a plain list, and publishResults swaps that list in only when it is
 * non-empty. Rows show each prediction's primary and secondary text, and a chosen prediction
 * becomes its primary text.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera;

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

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.ellaren.cameraeatsfirst.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceSuggestionAdapter extends ArrayAdapter {
    /**
     * Backs getCount, getItem and getView, and is kept unchanged when a query returns no
     * predictions.
     */
    public ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    Context context;
    PlaceSelectionListener listener;
    private GoogleApiClient apiClient;
    private GeoDataClient geoDataClient;
    /**
     * The bounds and autocomplete filter are passed unchanged to every prediction query.
     */
    private LatLngBounds bounds;
    private AutocompleteFilter autocompleteFilter;

    public PlaceSuggestionAdapter(Context context, GoogleApiClient client, GeoDataClient geoDataClient
            , LatLngBounds bounds, AutocompleteFilter filter, PlaceSelectionListener listener) {
        // Only the layout is passed to the superclass; the overrides below supply count and items
        // from predictions.
        super(context, R.layout.restaurant_suggestion_list_item);
        this.context = context;
        apiClient = client;
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.autocompleteFilter = filter;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction getPrediction(int position) {
        return predictions.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.restaurant_suggestion_list_item, parent, false);
        }
        AutocompletePrediction prediction = getPrediction(position);
        TextView name = convertView.findViewById(R.id.restaurant_suggestion_name);
        TextView address = convertView.findViewById(R.id.restaurant_suggestion_address);

        // A null style returns the text without extra spans.
        name.setText(prediction.getPrimaryText(null));
        address.setText(prediction.getSecondaryText(null));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> filterData = new ArrayList<>();
                // A null constraint sends no query and yields an empty list.
                if (constraint != null) {
                    filterData = fetchPredictions(constraint);
                }
                results.values = filterData;
                // fetchPredictions returns null on failure, which is counted as zero results.
                if (filterData != null) {
                    results.count = filterData.size();
                } else {
                    results.count = 0;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results keep the previous predictions and only invalidate the list. For
                // example, after 5 predictions for one query, a query with none still leaves those
                // 5 in place.
                if (results != null && results.count > 0) {
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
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

    private ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint) {
        Log.i("PlaceAdapter", "Starting autocomplete query for: " + constraint);
        Task<AutocompletePredictionBufferResponse> results =
                geoDataClient.getAutocompletePredictions(constraint.toString(),
                        bounds, autocompleteFilter);
        try {
            // Blocks the filter thread until the query finishes
            Tasks.await(results, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // Waiting errors are only logged; getResult below then reports a failed task as
            // RuntimeExecutionException.
            e.printStackTrace();
        }
        try {
            AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();
            Log.i("PlaceAdapter", "Query completed. Received " + autocompletePredictions.getCount() + " predictions.");
            // freezeAndClose copies the predictions into an ArrayList and releases the buffer, so
            // the list stays usable after the buffer is closed.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        } catch (RuntimeExecutionException e) {
            // A failed query shows a toast, logs the error and falls through to return null.
            Toast.makeText(getContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            Log.e("PlaceAdapter", "Error getting autocomplete prediction API call", e);
        }
        return null;
    }
}
