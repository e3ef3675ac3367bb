/*
 * Search screen started from the map, which reads an optional location bundle for the starting
 * point and place name. Each keystroke goes to SearchPresenter, which returns suggestions, loading
 * state, a restaurant to open, or results for the map. Results go back to the caller through
 * setResult and finish. The Places API client is built in onCreate and is connected only while the
 * activity is started.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.search.adapter.SuggestionsAdapter;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchSuggestionItem;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.SearchPresenter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen opened from the map. Typing shows suggestions; picking a cuisine or dish, or
 * submitting the text, returns the results to the map, and picking a place opens the restaurant.
 */
public class SearchActivity extends AppCompatActivity implements SearchResultListener, SuggestionsAdapter.OnSuggestionClickListener {

    private SearchPresenter presenter;
    private GoogleApiClient apiClient;
    private EditText searchText;
    private ProgressBar progressBar;
    private SuggestionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // latlng is null until a place has been picked on the map; the presenter then keeps the
        // AppConstants location.
        Bundle location = getIntent().getBundleExtra("location");
        LatLng latLng = location != null ? (LatLng) location.getParcelable("latlng") : null;
        ((TextView) findViewById(R.id.search_activity_place_name)).setText(location != null ? location.getString("place_name") : null);

        progressBar = findViewById(R.id.search_activity_progressbar);
        RecyclerView recyclerView = findViewById(R.id.search_activity_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SuggestionsAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.search_activity_back_btn).setOnClickListener(v -> finish());

        // Built here, then connected in onStart and disconnected in onStop; the presenter receives
        // it before the first connection.
        apiClient = new GoogleApiClient.Builder(this).addApi(Places.GEO_DATA_API).build();
        presenter = new SearchPresenter(this, apiClient, latLng);
        presenter.attachView(this);
        // Suggestions are requested before any text is typed, so the list has content when the
        // screen first opens.
        presenter.loadCuisines();

        searchText = findViewById(R.id.search_activity_edittext);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the full current text on every change, including a change to empty text
                // after deletion.
                presenter.onQueryChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action with non-blank text submits, and the text is sent
            // trimmed, so "  pizza " becomes "pizza". Returning false lets other actions keep
            // their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().toString().trim().length() > 0) {
                presenter.searchByText(v.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop, the reverse of onStart, which connects after
        // super.onStart.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onSuggestionClick(SearchSuggestionItem item) {
        presenter.selectSuggestion(item);
    }

    @Override
    public void showSuggestions(List<SearchSuggestionItem> suggestions) {
        adapter.setItems(suggestions);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void openRestaurantDetail(FeedModel feed) {
        Intent intent = new Intent(this, RestaurantDetailActivity.class);
        // The receiving screen reads the restaurant from the "feed" extra.
        intent.putExtra("feed", feed);
        startActivity(intent);
    }

    @Override
    public void returnSearchResult(String text, List<ElasticSearchDBResponse.MenuItem> data, int type) {
        Intent result = new Intent();
        result.putExtra("search_text", text);
        result.putExtra("type", type);
        // Copied into an ArrayList so the extra is stored through putExtra's Serializable
        // overload, and a null data becomes an empty list, so menu_list is always present.
        ArrayList<ElasticSearchDBResponse.MenuItem> menuList = data == null ? new ArrayList<>() : new ArrayList<>(data);
        result.putExtra("menu_list", menuList);
        // The caller receives RESULT_OK with search_text, type and menu_list, and this screen
        // closes.
        setResult(RESULT_OK, result);
        finish();
    }
}
