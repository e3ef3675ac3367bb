/*
 * Lets the user attach a restaurant, a dish and dish categories to an uploaded image and post them
 * together. onCreate reads a restaurant list and any upload results from the launching intent's
 * "restaurants" bundle, then wires two autocomplete fields. Restaurant choices come from the
 * passed list or from Google Places predictions, and choosing one asks the presenter for that
 * restaurant's menu, which returns through showMenuItems. Every step writes into the one shared
 * saveRequest. Posting needs both a tap on Post (postRequested) and an uploaded image
 * (imagesUploaded), and whichever comes second calls presenter.saveImages; showSaveResult hands
 * the saved post back to the caller.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.camera.CustomAutoCompleteTextView;
import com.ellaren.cameraeatsfirst.dashboard.camera.PlaceSelectionListener;
import com.ellaren.cameraeatsfirst.dashboard.camera.PlaceSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.camera.RestaurantSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.camera.MealSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.SubmitContract;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.SubmitPresenter;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesResponse;

import java.util.ArrayList;

/**
 * Serves as the SubmitView for SubmitPresenter, is passed as the last constructor argument to both
 * suggestion adapters, and is the failure listener for the auto-managed GoogleApiClient.
 */
public class PostActivity extends AppCompatActivity  implements GoogleApiClient.OnConnectionFailedListener, PlaceSelectionListener,
        SubmitView {
    static final String TAG = "PostActivity";
    /**
     * Bounds handed to PlaceSuggestionAdapter, with the AppConstants point as the south-west
     * corner and a point 0.005 degrees north and east as the north-east corner; being static, they
     * are computed once when the class is initialised.
     */
    private static final LatLngBounds DEFAULT_BOUNDS = new LatLngBounds(new LatLng(AppConstants.latitude, AppConstants.longitude), new LatLng(AppConstants.latitude + .005, AppConstants.longitude + .005));
    /**
     * Matches the CategoriesActivity result in onActivityResult.
     */
    final int CAT_SELECTION_REQUEST_CODE = 202;

    RestaurantSuggestionAdapter restaurantAdapter;
    MealSuggestionAdapter mealAdapter;
    String[] mealNames;

    TextView restaurantAddressView, restaurantNameView;

    /**
     * Holds the post being built: the restaurant pick, dish pick, tag selection, meal text and
     * upload result each write into this object, and MealTextWatcher clears the dish fields again
     * on every edit.
     */
    SaveImagesRequest saveRequest;
    TextView selectCategoryText;
    View categoryContainer;
    TextView categorySelectedView;
    View categoryRow;
    View backView, reviewsView;
    Toolbar toolbar;
    Button postButton, retryButton;
    /**
     * Tags of the menu item picked from the meal dropdown.
     */
    ArrayList<Tag> selectedCategories;
    ArrayList<FetchRestaurantsResponse.Data> restaurants;
    ArrayList<FetchMenuItemsResponse.Menu> menuItems;
    ScrollView scrollView;
    View scrollContent;

    SubmitContract presenter;
    private GoogleApiClient googleApiClient;
    private PlaceSuggestionAdapter placesAdapter;
    GeoDataClient placesClient;

    private ProgressDialog progressDialog;
    int currentStep = 1;

    /**
     * Set only by onImageUploaded; Post sends at once when it is true and otherwise leaves the
     * sending to onImageUploaded.
     */
    boolean imagesUploaded = false;

    /**
     * Set by the Post button and by setSubmitEnabled, cleared by showSaveResult; onImageUploaded
     * and onResume read it.
     */
    boolean postRequested = false;

    CustomAutoCompleteTextView restaurantInput, mealInput;

    /**
     * Current category selection, sent to CategoriesActivity as the preselected set and replaced
     * by that screen's result.
     */
    ArrayList<Tag> selectedTags = new ArrayList<Tag>();

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "on create called");
        setContentView(R.layout.activity_post);

        reviewsView = findViewById(R.id.edit_post_reviews_ratings);
        retryButton = findViewById(R.id.post_btn_retry);
        setupRetryButton();

        scrollView = findViewById(R.id.post_scrollview);

        scrollContent = findViewById(R.id.post_scroll_content);

        backView = findViewById(R.id.post_back);
        selectCategoryText = findViewById(R.id.post_select_category);

        postButton = findViewById(R.id.post_btn_post);
        // Reset before the bundle is read, because the onImageUploaded call further down may set
        // it to true.
        imagesUploaded = false;
        postButton.setEnabled(true);

        categoryRow = findViewById(R.id.post_category);

        progressDialog = ProgressDialog.newInstance();

        progressBar = findViewById(R.id.post_progressbar);

        restaurantAddressView = findViewById(R.id.post_restaurant_address);

        restaurantNameView = findViewById(R.id.post_restaurant_name);
        // The name and address labels stay hidden until a restaurant is picked, and only the
        // restaurant input is shown.
        restaurantNameView.setVisibility(View.GONE);

        restaurantAddressView.setVisibility(View.GONE);
        postButton = findViewById(R.id.post_btn_post);

        saveRequest = new SaveImagesRequest();

        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        // attachView must run before any presenter call, since results come back through this
        // activity's SubmitView methods.
        presenter = new SubmitPresenter(getApplicationContext());
        presenter.attachView(this);
        mealAdapter = new MealSuggestionAdapter(this, null);
        toolbar = findViewById(R.id.post_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        // The launching intent has to carry this bundle; getBundleExtra returns null when it is
        // absent, and the next line then fails.
        Bundle bundleExtra = getIntent().getBundleExtra("restaurants");
        FetchRestaurantsResponse restaurantsResponse = (FetchRestaurantsResponse) bundleExtra.getSerializable("restaurants");

        ArrayList<String> restaurantNames = new ArrayList<>();

        // Without a restaurant response, restaurants stays null and is still given to
        // RestaurantSuggestionAdapter.
        if (restaurantsResponse != null) {
            restaurants = (ArrayList<FetchRestaurantsResponse.Data>) restaurantsResponse.getData();

            for (FetchRestaurantsResponse.Data data : restaurants) {
                restaurantNames.add(data.getName());
            }


        }

        ImageDetectionResponse cloudinaryResponse = (ImageDetectionResponse) bundleExtra.getSerializable("cloudinary");
        ImageDetectionResponse imgDetectionResponse = (ImageDetectionResponse) bundleExtra.getSerializable("imgDetection");

        // Upload results can already be in the bundle, and only when both are present is the
        // upload marked done, before any tap on Post; the vision status comes from one response
        // and the image URL from the other.
        if (cloudinaryResponse != null && imgDetectionResponse != null) {
            this.onImageUploaded(imgDetectionResponse.getGoogleVisionStatus(), cloudinaryResponse.getImageUrl());
        }

        restaurantNames.toArray(new String[restaurantNames.size()]);

        restaurantAdapter = new RestaurantSuggestionAdapter(PostActivity.this, restaurants, this);
        placesClient = Places.getGeoDataClient(this, null);

        AutocompleteFilter typeFilter =
                new AutocompleteFilter.Builder()
                        .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT)
                        .build();
        // The filter limits predictions to establishments.
        placesAdapter = new PlaceSuggestionAdapter(this, googleApiClient, placesClient, DEFAULT_BOUNDS, typeFilter, this);

        restaurantInput = findViewById(R.id.post_autoTv_restaurant);
        restaurantInput.setAdapter(restaurantAdapter);

        // A threshold of 0 lets the dropdown open on empty text, which shows the passed restaurant
        // list.
        restaurantInput.setThreshold(0);
        restaurantInput.setDropDownVerticalOffset(25);
        restaurantInput.addTextChangedListener(new RestaurantTextWatcher());

        restaurantInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With text present a tap switches to Places predictions, and with empty text the
                // passed list stays.
                if(restaurantInput.getText().length() > 0) {
                    restaurantInput.setAdapter(placesAdapter);
                }
                restaurantInput.showDropDown();
                restaurantAddressView.setVisibility(View.GONE);
            }
        });

        restaurantInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A new restaurant clears the meal text and both menu lists so that dishes of the
                // previous restaurant are not offered; clearing mealInput also runs
                // MealTextWatcher, which wipes the dish fields in saveRequest.
                mealInput.setText("");
                mealAdapter.filteredMenuItems = null;
                mealAdapter.allMenuItems = null;
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // The input is swapped for a name label, and tapping that label swaps them back.
                restaurantAddressView.setVisibility(View.VISIBLE);
                restaurantInput.setVisibility(View.GONE);
                restaurantNameView.setVisibility(View.VISIBLE);

                final FetchMenuItemsRequest request = new FetchMenuItemsRequest();

                // The adapter that produced the row decides the source: a Places prediction whose
                // coordinates still have to be fetched, or a passed restaurant that already has
                // them.
                if (adapterView.getAdapter() instanceof PlaceSuggestionAdapter){
                    AutocompletePrediction item = null;
                    // The click position indexes the adapter's predictions; when that list is
                    // empty, item stays null, the instanceof check fails and no menu is fetched.
                    if (placesAdapter.predictions.size() > 0){
                        item = placesAdapter.predictions.get(position);
                    }

                    if (item instanceof AutocompletePrediction)
                    {
                        final String placeId = item.getPlaceId();

                        /*
                         Issue a request to the Places Geo Data API to retrieve a Place object with additional details about the place.
                         */
                        String primary = item.getPrimaryText(null).toString();
                        String secondary = item.getSecondaryText(null).toString();
                        restaurantNameView.setText(primary);
                        restaurantAddressView.setText(secondary == null ? "" : secondary);

                        request.setId(item.getPlaceId());
                        request.setRestaurantName(item.getPrimaryText(null).toString());

                        // Predictions carry no coordinates, so place details are fetched
                        // asynchronously, and saveRequest's restaurant fields and the menu request
                        // are set only in this callback, and only on success.
                        Places.GeoDataApi.getPlaceById(googleApiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(PlaceBuffer result) {
                                handlePlaceDetails(result);
                            }

                            public void handlePlaceDetails(PlaceBuffer place) {

                                if (place.getStatus().isSuccess()) {

                                    // Only the first place in the buffer is used; coordinates
                                    // become strings for the request setters, for example 12.5
                                    // becomes "12.5".
                                    LatLng latLng = place.get(0).getLatLng();
                                    Log.v("Latitude is",""+latLng.latitude);
                                    Log.v("Longitude is",""+latLng.longitude);

                                    String lat = new Double(latLng.latitude).toString();
                                    String lng = new Double(latLng.longitude).toString();
                                    request.setLatitude(lat);
                                    request.setLongitude(lng);
                                    saveRequest.setRestaurantName(request.getRestaurantName());
                                    saveRequest.setProviderRestaurantId(request.getId());
                                    saveRequest.setLatitude(request.getLatitude());
                                    saveRequest.setLongitude(request.getLongitude());
                                    presenter.fetchMenuItems(request);
                                }
                                // The buffer is released whether or not the lookup succeeded.
                                place.release();
                            }
                        });
                    }
                }
                else {

                    // Indexes the adapter's own restaurants list by click position; these entries
                    // already carry coordinates, so the menu is requested straight away.
                    FetchRestaurantsResponse.Data restaurant = restaurantAdapter.restaurants.get(position);
                    restaurantNameView.setText(restaurant.getName());
                    restaurantAddressView.setText(restaurant.getAddress());
                    request.setId(restaurant.getId());
                    request.setRestaurantName(restaurant.getName());
                    request.setLatitude(restaurant.getLatitude());
                    request.setLongitude(restaurant.getLongitude());
                    saveRequest.setRestaurantName(request.getRestaurantName());
                    saveRequest.setProviderRestaurantId(request.getId());
                    saveRequest.setLatitude(request.getLatitude());
                    saveRequest.setLongitude(request.getLongitude());
                    presenter.fetchMenuItems(request);
                }
            }
        });

        mealAdapter = new MealSuggestionAdapter(this, null);
        mealInput = findViewById(R.id.post_autoTv_meal);

        mealInput.setDropDownVerticalOffset(25);

        mealInput.addTextChangedListener(new MealTextWatcher());
        categoryContainer = findViewById(R.id.post_category);

        categorySelectedView = findViewById(R.id.post_tv_category_selected);

        mealInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                if(mealInput.getText().toString() == ""){
                    mealInput.setText("");
                }

                mealInput.showDropDown();
            }
        });

        mealInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                categoryRow.requestFocus();
                // The framework puts the chosen text into the field before calling this listener,
                // so the MealTextWatcher reset has already run and the dish fields set here stay.
                // Tags come from the menu item, which is why the category picker is disabled.
                selectedCategories = (ArrayList) mealAdapter.filteredMenuItems.get(position).getTags();
                setSelectedTags(selectedCategories);
                categoryContainer.setEnabled(false);
                saveRequest.setMenuItemName(mealAdapter.filteredMenuItems.get(position).getMenuItemName());
                saveRequest.setMenuItemId(mealAdapter.filteredMenuItems.get(position).getMenuItemId());
                saveRequest.setCurrency(mealAdapter.filteredMenuItems.get(position).getCurrency());
                saveRequest.setMenuDescription(mealAdapter.filteredMenuItems.get(position).getDescription());
                saveRequest.setPrice(mealAdapter.filteredMenuItems.get(position).getPrice());

            }
        });

        // The presenter loads the tag list and answers through showTags, which opens
        // CategoriesActivity.
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.loadTags();
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing field shows its message and nothing is sent or held for later.
                if (!validateInput()) {
                    return;
                }
                postRequested = true;
                postButton.setEnabled(false);
                // Posting is split in two. If the images are already uploaded, the save is sent
                // now. If not, only postRequested is left set, and onImageUploaded sends the save
                // once the upload result arrives. The typed meal text always overwrites any menu
                // item name picked from the list.
                if (imagesUploaded) {
                    // showLoading validates again; the check on the lines above has just passed,
                    // so the progress bar appears.
                    showLoading();
                    saveRequest.setMenuItemName(mealInput.getText().toString());
                    presenter.saveImages(saveRequest);
                } else {
                    showLoading();
                    saveRequest.setMenuItemName(mealInput.getText().toString());
                }
            }
        });

        restaurantNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restaurantNameView.setVisibility(View.GONE);
                restaurantInput.setVisibility(View.VISIBLE);
                // callOnClick runs the restaurant input's click handler, which picks the adapter,
                // opens the dropdown and hides the address.
                restaurantInput.callOnClick();
                restaurantInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(restaurantInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The retry button is made visible by showRetry; it goes straight to presenter.retrySave
     * without running validateInput again.
     */
    private void setupRetryButton() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retrySave();
            }
        });
    }

    /**
     * The back view and the toolbar's up arrow both end here, so each way out disposes the
     * presenter.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        presenter.dispose();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Before returning, sets the app utilities' event type to "notification_published" and calls
     * notifyChanged.
     */
    @Override
    public void showSaveResult(SaveImagesResponse response) {
        App app = ((App)getApplication());
        app.getAppUtils().setEventType("notification_published");
        app.getAppUtils().notifyChanged();
        Intent intent = new Intent();

        intent.putExtra("post", response);

        // The caller receives the saved post under "post". postRequested is cleared so onResume
        // does not show the spinner again.
        setResult(RESULT_OK, intent);
        postRequested = false;
        finish();
    }


    /**
     * Joins the non-null tag names with commas, for example tags A, null and B give "A,B," and
     * then "A,B". An empty list hides the category row instead.
     */
    public void setSelectedTags(ArrayList<Tag> selectedTags) {
        if (selectedTags.size() > 0) {
            StringBuffer tagsBuffer = new StringBuffer();

            for (Tag tag : selectedTags) {
                if (tag != null) {
                    tagsBuffer.append(tag.getTagName());
                    tagsBuffer.append(",");
                }
            }

            String tagsString = tagsBuffer.toString();

            // drop the trailing comma
            tagsString = tagsString.substring(0, tagsString.length() - 1);

            selectCategoryText.setVisibility(View.GONE);
            categorySelectedView.setVisibility(View.VISIBLE);
            categorySelectedView.setText(tagsString);
        } else {
            categoryRow.setVisibility(View.GONE);
        }
        // The tags array is written into saveRequest in both branches, even when it is empty.
        Tag[] tagsArray = new Tag[selectedTags.size()];
        tagsArray = selectedTags.toArray(tagsArray);
        saveRequest.setTags(tagsArray);
    }

    /**
     * Passes the full tag list and the current selection to CategoriesActivity inside one bundle
     * under "tags".
     */
    @Override
    public void showTags(ArrayList<Tag> tags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tags", tags);
        bundle.putSerializable("selectedTags", selectedTags);
        Intent intent = new Intent(this, CategoriesActivity.class);
        intent.putExtra("tags", bundle);
        startActivityForResult(intent, CAT_SELECTION_REQUEST_CODE);
    }

    @Override
    @SuppressWarnings("all")
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A matching result has to carry a "tags" bundle holding the chosen list under "tags".
        if (requestCode == CAT_SELECTION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle bundle = intent.getBundleExtra("tags");
                    ArrayList<Tag> tags = (ArrayList<Tag>) bundle.getSerializable("tags");
                    selectedTags = tags;
                    setSelectedTags(tags);
                    // When the selection comes back empty, setSelectedTags has hidden the row, so
                    // it is shown again to allow another pick.
                    categoryContainer.setEnabled(true);

                    if (tags == null || tags.size() < 1) {
                        categoryRow.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the spinner again after returning from another screen while a post is still
        // pending.
        if(postRequested) {
            showLoading();
        }
        else {
            hideLoading();
        }

        // The category picker stays disabled until a dish name is typed.
        if(mealInput.getText() == null || mealInput.getText().length() < 1){
            categoryContainer.setEnabled(false);
        }
        if(restaurantInput.getText().toString().isEmpty()){
            // The dropdown is opened immediately and once more from the view's message queue,
            // after pending layout work has run.
            restaurantInput.showDropDown();
            restaurantInput.post(new Runnable() {
                @Override
                public void run() {
                    restaurantInput.showDropDown();
                }
            });

        }

        // The listener is set again on every resume; on focus it follows the same adapter rule as
        // a tap and opens the dropdown from the message queue.
        restaurantInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(restaurantInput.getText().length() > 0)
                    {
                        restaurantInput.setAdapter(placesAdapter);
                    }

                    restaurantInput.post(new Runnable() {
                        @Override
                        public void run() {
                            restaurantInput.showDropDown();
                        }
                    });

                }

            }
        });

        // Makes the scroll content 200 px taller than the screen, for example 1920 gives 2120, so
        // the ScrollView always has room to scroll, as the meal tap's fullScroll needs.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        scrollContent.getLayoutParams().height = height + 200;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Connection failures from the auto-managed client are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Keeps the category state and text size in step with the meal field; onTextChanged runs after
     * beforeTextChanged and sets the final size.
     */
    private class MealTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // This runs before every edit to the meal text. It clears the chosen tags and menu item
            // details and re-enables the category picker, so tags picked for one dish never stay
            // on a different dish name. It also restores the "--select--" prompt.
            categoryRow.setVisibility(View.VISIBLE);
            selectCategoryText.setVisibility(View.VISIBLE);
            categorySelectedView.setVisibility(View.GONE);
            categorySelectedView.setText("--select--");
            categoryContainer.setEnabled(true);
            selectedTags = new ArrayList<Tag>();
            saveRequest.setTags(null);
            saveRequest.setMenuItemId(null);
            saveRequest.setCurrency(null);
            saveRequest.setMenuDescription(null);
            saveRequest.setPrice(null);
            // Here s is the old text; typing the first letter into an empty field sets 12 sp here,
            // and onTextChanged then sets 16 sp for the new one-letter text.
            if (s.length() > 0) {
                mealInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                mealInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The selection is emptied again for any non-empty text, and clearing the field
            // disables the picker.
            if (s.length() > 0) {
                mealInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                categoryContainer.setEnabled(true);
                selectedTags = new ArrayList<Tag>();
            } else {

                mealInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                categoryContainer.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Switches the restaurant dropdown between the passed list and Places predictions as the text
     * changes, and re-filters the open popup.
     */
    private class RestaurantTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            restaurantAddressView.setVisibility(View.GONE);

            // In beforeTextChanged s is the old text: typing "a" into an empty field keeps the
            // list adapter here, and the next letter, seeing "a", switches to Places.
            if (s.length() == 0) {
                restaurantInput.setAdapter(restaurantAdapter);
                // Empties the predictions list in place, and that is the list placesAdapter reads
                // from.
                placesAdapter.predictions.removeAll(placesAdapter.predictions);
                restaurantAdapter.notifyDataSetChanged();
            } else {
                restaurantInput.setAdapter(placesAdapter);
                placesAdapter.notifyDataSetChanged();
            }
            skipIfCompleting();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.d("Countt", new Integer(count).toString() + "start " + new Integer(start).toString() + "before " + new Integer(before).toString());
            // Here s is the new text, so deleting the last character returns to the passed
            // restaurant list.
            if (s.length() == 0) {
                restaurantInput.setAdapter(restaurantAdapter);
                placesAdapter.predictions.removeAll(placesAdapter.predictions);
                restaurantAdapter.notifyDataSetChanged();
            }

            if(s.length() > 0){
                restaurantInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            else {
                restaurantInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshDropDown();
        }

        void skipIfCompleting() {
            if (restaurantInput.isPerformingCompletion()) {
                return;
            }
        }

        // re-runs filtering on the current text while the suggestion popup is open
        void refreshDropDown() {
            // Nothing is re-filtered while a picked suggestion is being written into the field or
            // while the popup is closed; with threshold 0 any text is enough to filter.
            if (restaurantInput.isPerformingCompletion()) {

                return;
            }
            if (!restaurantInput.isPopupShowing()) {

                return;
            }
            if (restaurantInput.enoughToFilter()) {
                restaurantInput.performFiltering(restaurantInput.getText(), 0);
            }
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void showLoading() {
        // The progress bar appears only when validateInput passes. A failing check shows a toast
        // instead.
        if(validateInput()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Checks run in order, restaurant, dish, then tags, and only the first failure shows a toast;
     * whitespace-only text counts as empty because of trim. Tags are needed only while the
     * category view is visible.
     */
    public boolean validateInput() {
        if (restaurantInput.getText() == null || restaurantInput.getText().toString().trim().length() < 1) {
            showErrorMessage("Please enter restaurant name");
            return false;
        }

        if (mealInput.getText() == null || mealInput.getText().toString().trim().length() < 1) {
            showErrorMessage("Please enter dish name");
            return false;
        }

        if (isCategoryShown()) {
            if (saveRequest.getTags() == null || saveRequest.getTags().length < 1) {
                showErrorMessage("Please enter dish category");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns whatever the address label shows, which is set when a restaurant is picked.
     */
    @Override
    public String getRestaurantAddress() {

        return restaurantAddressView.getText().toString();
    }

    public void showErrorMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Fills the upload fields and the user coordinates from AppConstants, and sends at once if
     * Post was already tapped, again taking the typed meal text as the menu item name.
     */
    @Override
    public void onImageUploaded(String visionStatus, String url) {
        imagesUploaded = true;
        saveRequest.setGoogleVisionStatus(visionStatus);
        saveRequest.setImageUrl(url);
        saveRequest.setUserLatitude(AppConstants.latitude.toString());
        saveRequest.setUserLongitude(AppConstants.longitude.toString());
        if(postRequested) {
            saveRequest.setMenuItemName(mealInput.getText().toString());
            presenter.saveImages(saveRequest);
        }
    }

    @Override
    public void showMenuItems(FetchMenuItemsResponse response) {

        // mealNames lists the menu item names in the same order as menuItems.
        menuItems = (ArrayList<FetchMenuItemsResponse.Menu>) response.getData().getMenus();
        mealNames = new String[menuItems.size()];
        for (int i = 0; i < menuItems.size(); i++) {
            mealNames[i] = menuItems.get(i).getMenuItemName();
        }
        mealAdapter.allMenuItems = menuItems;
        mealInput.setAdapter(mealAdapter);
        // The meal focus listener is set only once a menu has arrived; on focus it hides the soft
        // keyboard and opens the dish dropdown from the message queue.
        mealInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              if (hasFocus){
                  mealInput.post(new Runnable() {
                      @Override
                      public void run() {

                          getWindow().setSoftInputMode(
                                  WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                          mealInput.showDropDown();
                      }
                  });
              }
            }
        });
    }

    /**
     * postRequested takes the given value, but the Post button is enabled either way.
     */
    @Override
    public void setSubmitEnabled(boolean enabled){
        postRequested = enabled;
        postButton.setEnabled(true);
    }

    @Override
    public void showError(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }


    /**
     * categoryContainer and categoryRow are looked up by the same view id, so hiding the row in
     * setSelectedTags also makes this false and lifts the tag check in validateInput.
     */
    @Override
    public boolean isCategoryShown() {
        return categoryContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Swaps the Post button for the retry button, which resends through presenter.retrySave.
     */
    @Override
    public void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
        postButton.setVisibility(View.GONE);
    }

}
