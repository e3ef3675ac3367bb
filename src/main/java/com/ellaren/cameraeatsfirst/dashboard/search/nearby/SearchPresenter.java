/*
 * Drives the search screen's suggestion and search flow. Each query change starts a background
 * PlacesTask that fetches nearby establishment predictions, then hands them on the main thread to
 * searchSuggestions. That method calls the autocomplete API and merges cuisine matches, dish
 * suggestions and places into one list for the view. Items carry a type (0 cuisine tag, 1 dish, 2
 * place), and selectSuggestion dispatches on it to a tag search, a dish search or a place lookup.
 * attachView must run before any call that reports to the view, and loadCuisines before cuisine
 * matching can find anything.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.nearby;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Tasks;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBRequest;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchAutoCompleteRequest;
import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchAutoCompleteResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchSuggestionItem;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.SearchResultListener;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SearchPresenter implements SuggestionPresenter {

    /**
     * Cuisine tags available for prefix matching; empty until loadCuisines fills it.
     */
    public ArrayList<SearchSuggestionItem> cuisineItems = new ArrayList<>();
    /**
     * Subscription of the latest autocomplete call, kept so a newer query can cancel it.
     */
    Disposable searchDisposable;
    AutocompleteFilter filter;
    @Inject
    SocialLoginManager tokenHelper;
    @Inject
    CognitoCachingCredentialsProvider credentialsProvider;

    private com.google.android.gms.location.places.GeoDataClient placesClient;
    private Context context;
    private SearchResultListener view;

    @Inject
    ApiService searchApi;

    /**
     * Last merged suggestion list; rebuilt on every searchSuggestions call and read later by
     * getSelectedCuisines.
     */
    private List<SearchSuggestionItem> suggestions;

    private LatLng location = new LatLng(AppConstants.latitude, AppConstants.longitude);

    /**
     * The location is the south-west corner of a small box used to bias place predictions; for a
     * location of 10.0, 20.0 the box runs to 10.005, 20.005.
     */
    private LatLngBounds bounds = new LatLngBounds(new LatLng(this.location.latitude, this.location.longitude),
            new LatLng(this.location.latitude + 0.005, this.location.longitude + 0.005));


    private com.google.android.gms.common.api.GoogleApiClient apiClient;

    public SearchPresenter(Context context, com.google.android.gms.common.api.GoogleApiClient apiClient, LatLng location) {
        this.context = context;
        ((App) context.getApplicationContext()).getAppComponent().inject(this); //dagger injector
        // A null location keeps the default from AppConstants and its default bounds; otherwise
        // the bounds box is rebuilt around the given point.
        if (location != null) this.location = location;
        if (location != null) {
            bounds = new LatLngBounds(new LatLng(this.location.latitude, this.location.longitude),
                    new LatLng(this.location.latitude + 0.005, this.location.longitude + 0.005));
        }
        this.apiClient = apiClient;
        placesClient = Places.getGeoDataClient(context, null);
        // Restricts place predictions to establishments.
        filter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT)
                .build();
    }

    @Override
    public void attachView(SearchResultListener view) {
        this.view = view;
    }

    @Override
    public void loadCuisines() {
        ArrayList<Tag> tags = AppConstants.tags;
        ArrayList<SearchSuggestionItem> temp = new ArrayList<>();
        // With no tags, the previous cuisineItems are left as they are.
        if (tags == null) {
            return;
        }
        for (Tag t : tags) {
            SearchSuggestionItem suggestionItem = new SearchSuggestionItem();
            suggestionItem.setTitle(t.getTagName());
            suggestionItem.setTagId(t.getTagId());
            temp.add(suggestionItem);
        }
        // The list is replaced as a whole rather than appended to, so repeated calls do not
        // duplicate cuisines.
        cuisineItems = new ArrayList<>(temp);
    }

    public void searchSuggestions(final CharSequence query, ArrayList<SearchSuggestionItem> placeItems) {
        // Disposing the previous call means a slow, stale response can no longer overwrite newer
        // suggestions.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // Reset before the request, so until the response arrives getSelectedCuisines sees an
        // empty list.
        suggestions = new ArrayList<>();
        // A null query shows an empty list and makes no request.
        if (query == null) {
            view.showSuggestions(suggestions);
            return;
        }
        SearchAutoCompleteRequest request = new SearchAutoCompleteRequest();
        request.setUserLatitude(location.latitude);
        request.setUserLongitude(location.longitude);
        request.setSearchText(query.toString());
        searchDisposable = searchApi.autoCompleteSearch(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchAutoCompleteResponse>() {
                    @Override
                    public void accept(SearchAutoCompleteResponse searchAutoCompleteResponse)
                            throws Exception {
                        // Order in the list is cuisines, then dishes, then places; a non-success
                        // status shows nothing.
                        if (searchAutoCompleteResponse.getStatus().equals("success")) {

                            SearchPresenter.this.suggestions.addAll(matchCuisines(query));
                            SearchPresenter.this.suggestions.addAll(toSuggestions(searchAutoCompleteResponse));
                            SearchPresenter.this.suggestions.addAll(placeItems);
                            SearchPresenter.this.view.showSuggestions(suggestions);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        // On failure the locally known cuisines and places are still shown,
                        // without dish suggestions; a message containing "token" also
                        // re-initializes the login helper.
                        SearchPresenter.this.suggestions.addAll(matchCuisines(query));
                        SearchPresenter.this.suggestions.addAll(placeItems);
                        SearchPresenter.this.view.showSuggestions(suggestions);

                        if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                            tokenHelper.init();
                        }

                    }
                });
    }

    private List<SearchSuggestionItem> toSuggestions(
            SearchAutoCompleteResponse searchAutoCompleteResponse) {
        List<SearchSuggestionItem> items = new ArrayList<>();
        for (SearchAutoCompleteResponse.Data d : searchAutoCompleteResponse.getData()) {

            SearchSuggestionItem item = new SearchSuggestionItem();
            item.setTitle(d.getDishName());
            // Zero or negative counts get no subtitle; a count of 3 gives "3 Dishes" and 1 gives
            // "1 Dish".
            if (d.getCount() > 1) {
                item.setSubTitle(new Integer(d.getCount()) + " Dishes");
            } else if (d.getCount() == 1) {
                item.setSubTitle(new Integer(d.getCount()) + " Dish");
            }
            item.setType(1);
            // The count is kept because searchDishes later uses it as the page size.
            item.setDishCount(d.getCount());
            items.add(item);
        }
        return items;
    }

    @Override
    public void selectSuggestion(SearchSuggestionItem searchSuggestionItem) {
        // Loading is shown before dispatch; each branch's callback is responsible for hiding it.
        view.showLoading();
        switch (searchSuggestionItem.getType()) {
            case 0:
                List<String> tags = new ArrayList<>();
                tags.add(searchSuggestionItem.getTagId());
                searchByTags(searchSuggestionItem.getTitle(), tags);
                break;
            case 1:
                searchDishes(searchSuggestionItem.getTitle(), searchSuggestionItem.getDishCount());
                break;
            case 2:
                FeedModel feed = new FeedModel();
                feed.setRestaurantName(searchSuggestionItem.getTitle());
                feed.setPlaceId(searchSuggestionItem.getId());
                // For place items the id is the place id from the prediction, so the stored
                // coordinates can be looked up before the detail screen opens.
                resolveFeedLocation(searchSuggestionItem.getId(), feed);


                break;
        }
    }

    private void resolveFeedLocation(String id, FeedModel feed) {

        // Uses the GoogleApiClient passed to the constructor, not placesClient.
        Places.GeoDataApi.getPlaceById(apiClient, id).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                onPlacesResult((com.google.android.gms.location.places.PlaceBuffer) result);
            }

            public void onPlacesResult(com.google.android.gms.location.places.PlaceBuffer places) {
                // The detail screen opens only inside this branch, with the coordinates stored as
                // strings. A failed lookup only hides the loading indicator.
                if (places.getStatus().isSuccess()) {
                    com.google.android.gms.maps.model.LatLng latLng = places.get(0).getLatLng();
                    Log.v("Latitude is", latLng.latitude + "");
                    Log.v("Longitude is", latLng.longitude + "");
                    String lat = new Double(latLng.latitude).toString();
                    String lng = new Double(latLng.longitude).toString();
                    feed.setLatitude(lat);
                    feed.setLongitude(lng);
                    view.hideLoading();
                    view.openRestaurantDetail(feed);

                } else {
                    view.hideLoading();
                }
                // Released in both branches, after the coordinates have been copied out.
                places.release();

            }
        });
    }


    /**
     * Case-insensitive prefix match on the trimmed query: " it" becomes "it" and matches
     * "Italian". An all-space query matches every cuisine. The shared cuisine items themselves are
     * marked as type 0 and returned, not copies.
     */
    private List<SearchSuggestionItem> matchCuisines(CharSequence text) {
        ArrayList<SearchSuggestionItem> items = new ArrayList<>();
        String query = text.toString().trim();
        for (SearchSuggestionItem item : cuisineItems) {
            if (item.getTitle().length() >= query.length() &&
                    item.getTitle().substring(0, query.length()).toLowerCase().equals(query.toLowerCase())) {
                item.setType(0);
                item.setSubTitle("Cuisine");
                items.add(item);
            }
        }
        return items;

    }

    @Override
    public void onQueryChanged(CharSequence query) {
        // Cancelling with interrupt keeps a superseded task's onPostExecute from running. A fresh
        // task is created because an AsyncTask instance can execute only once.
        placesTask.cancel(true);
        placesTask = new PlacesTask();
        placesTask.execute(new CharSequence[]{query});
    }

    /**
     * Created at declaration so the first onQueryChanged has a task to cancel.
     */
    PlacesTask placesTask = new PlacesTask();

    /**
     * Runs on the PlacesTask worker thread and blocks for up to 60 seconds. Null is returned when
     * the call failed or did not finish.
     */
    private ArrayList<com.google.android.gms.location.places.AutocompletePrediction> queryPlacePredictions(CharSequence constraint) {
        Log.i("TAG", "Starting autocomplete query for: " + constraint);

        com.google.android.gms.tasks.Task<com.google.android.gms.location.places.AutocompletePredictionBufferResponse> results =
                placesClient.getAutocompletePredictions(
                        constraint.toString(), bounds, filter);

        try {
            // A failed or timed-out wait is only logged; the getResult call below then throws and
            // is caught.
            Tasks.await(results, 60L, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        try {
            com.google.android.gms.location.places.AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();
            Log.i("TAG", "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            // Copies the predictions into a plain list and closes the buffer.
            return com.google.android.gms.common.data.DataBufferUtils.freezeAndClose(autocompletePredictions);
        } catch (RuntimeExecutionException | IllegalStateException e) {
            Log.e("TAG", "Error getting autocomplete prediction API call", e);
            return null;
        }
    }

    public void searchDishes(final String searchTerm, final int count) {
        ElasticSearchDBRequest elasticSearchDBRequest = new ElasticSearchDBRequest();
        elasticSearchDBRequest.setUserLatitude(location.latitude);
        elasticSearchDBRequest.setUserLongitude(location.longitude);
        elasticSearchDBRequest.setSearchText(searchTerm);
        // The page size equals the suggestion's dish count, so a suggestion with 3 dishes asks for
        // exactly those 3 on page 1.
        elasticSearchDBRequest.setPageLimit(count);
        elasticSearchDBRequest.setPageNumber(1);

        searchApi.searchDatabase(elasticSearchDBRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ElasticSearchDBResponse>() {
                    @Override
                    public void accept(ElasticSearchDBResponse response)
                            throws Exception {
                        if (response != null && response.getStatus().contentEquals("success")) {
                            view.hideLoading();
                            // The final argument marks the result as coming from a dish search
                            // (1), whereas tag and text searches pass 0.
                            view.returnSearchResult(searchTerm, response.getData(), 1);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        view.hideLoading();
                        // Any error hides loading; a message containing "token" re-initializes the
                        // login helper before a later retry.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                            tokenHelper.init();
                        }
                    }
                });

    }

    public void searchByTags(final String searchText, List<String> tags) {

        ElasticSearchDBRequest elasticSearchDBRequest = new ElasticSearchDBRequest();
        elasticSearchDBRequest.setUserLatitude(location.latitude);
        elasticSearchDBRequest.setUserLongitude(location.longitude);
        elasticSearchDBRequest.setSearchText(searchText);
        // An exact tag search for one cuisine, limited to 10 results with no wildcard matching.
        elasticSearchDBRequest.setPageLimit(10);
        elasticSearchDBRequest.setPageNumber(1);
        elasticSearchDBRequest.setTagIds(tags);
        elasticSearchDBRequest.setWildcard(false);

        searchApi.searchDatabase(elasticSearchDBRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ElasticSearchDBResponse>() {
                    @Override
                    public void accept(ElasticSearchDBResponse response)
                            throws Exception {
                        if (response != null && response.getStatus().contentEquals("success")) {
                            view.hideLoading();
                            view.returnSearchResult(searchText, response.getData(), 0);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        view.hideLoading();
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                            tokenHelper.init();
                        }
                    }
                });

    }

    @Override
    public void searchByText(final String searchText) {
        view.showLoading();

        ElasticSearchDBRequest elasticSearchDBRequest = new ElasticSearchDBRequest();
        elasticSearchDBRequest.setUserLatitude(location.latitude);
        elasticSearchDBRequest.setUserLongitude(location.longitude);
        elasticSearchDBRequest.setSearchText(searchText);
        // Free-text search allows wildcards and up to 500 results, filtered by the cuisine tags in
        // the current suggestion list.
        elasticSearchDBRequest.setPageLimit(500);
        elasticSearchDBRequest.setPageNumber(1);
        elasticSearchDBRequest.setTagIds(getSelectedCuisines());
        elasticSearchDBRequest.setWildcard(true);

        searchApi.searchDatabase(elasticSearchDBRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ElasticSearchDBResponse>() {
                    @Override
                    public void accept(ElasticSearchDBResponse response)
                            throws Exception {
                        if (response != null && response.getStatus().contentEquals("success")) {
                            view.hideLoading();
                            view.returnSearchResult(searchText, response.getData(), 0);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        view.hideLoading();
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                            tokenHelper.init();
                        }
                    }
                });
    }

    /**
     * Collects tag ids of cuisine (type 0) items in the last suggestion list. Returns an empty
     * list when there are no suggestions yet.
     */
    private List<String> getSelectedCuisines() {
        List<String> selected = new ArrayList<>();
        if (suggestions == null || suggestions.size() < 1) {
            return selected;
        }
        if (suggestions == null) {
            return null;
        }
        for (SearchSuggestionItem item : suggestions) {
            if (item.getType() == 0) {
                selected.add(item.getTagId());
            }
        }
        return selected;
    }

    /**
     * Raw AsyncTask: doInBackground runs off the main thread, and onPostExecute runs back on it,
     * where the view may be touched.
     */
    public class PlacesTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return queryPredictions((CharSequence[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            publishResults((ArrayList) o);
        }

        /**
         * Query remembered for publishResults, which runs later on the main thread.
         */
        CharSequence query;

        protected ArrayList<com.google.android.gms.location.places.AutocompletePrediction> queryPredictions(CharSequence... constraint) {
            query = constraint[0];
            // A null query skips the Places call and yields null predictions.
            if (query != null) {

                return queryPlacePredictions(constraint[0]);
            }
            return null;
        }

        /**
         * Converts predictions into place items (type 2). A null result still leads to
         * searchSuggestions, with an empty place list, so dish and cuisine suggestions are shown.
         */
        protected void publishResults(ArrayList<com.google.android.gms.location.places.AutocompletePrediction> predictions) {
            ArrayList<SearchSuggestionItem> suggestions = new ArrayList<SearchSuggestionItem>();
            if (predictions != null) {
                for (com.google.android.gms.location.places.AutocompletePrediction item : predictions) {
                    SearchSuggestionItem s = new SearchSuggestionItem();
                    s.setType(2);
                    s.setId(item.getPlaceId());
                    // A null style returns the text without formatting spans.
                    s.setTitle(item.getPrimaryText(null).toString());
                    s.setSubTitle(item.getSecondaryText(null).toString());
                    suggestions.add(s);


                }
            }

            searchSuggestions(query, suggestions);
        }

    }
}
