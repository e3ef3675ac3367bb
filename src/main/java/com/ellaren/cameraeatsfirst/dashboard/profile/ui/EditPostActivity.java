/*
 * Acts as the view for a presenter that loads recent restaurants and menus and performs the save,
 * forwarding each selection and rating change to it. In edit mode populateFromIntent fills the
 * form from a serialized post and hands that post to the presenter; restaurant and dish then show
 * as text labels, and tapping either swaps it back to its autocomplete input.
 * RestaurantTextWatcher switches the restaurant input between the recent-restaurants adapter while
 * it is empty and the Places autocomplete adapter once text is typed. The overridden getters and
 * isFormValid expose the trimmed form values, and onSaveFinished, showProgress, showError,
 * clearDish and showMenuItems are the callbacks that update the screen.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.camera.CustomAutoCompleteTextView;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.MealSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.RecentRestaurantsAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.RestaurantSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.EditPostPresenterImpl;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.RestaurantSelectionPresenter;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a post's restaurant, dish, rating and review.
 */
public class EditPostActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        MealSuggestionAdapter.OnMealSelectedListener, RestaurantSuggestionAdapter.OnPlaceSelectedListener,
        RecentRestaurantsAdapter.RestaurantSelectionListener, SearchResultsView {

    //views
    private CustomAutoCompleteTextView restaurantInput;
    private CustomAutoCompleteTextView mealInput;
    private TextView restaurantNameView;
    private TextView restaurantAddressView;
    private TextView dishNameView;
    private Button saveButton;
    private SimpleRatingBar ratingBar;
    private ProgressDialog progressDialog;
    private View scrollContent;
    private ScrollView scrollView;
    private EditText reviewInput;
    private View restaurantView, dishView, reviewsLayout;


    //models and adapters
    private MealSuggestionAdapter mealAdapter;
    private RestaurantSuggestionAdapter autocompleteAdapter;
    private RecentRestaurantsAdapter recentRestaurantsAdapter;
    /**
     * Post being edited, set only when the intent carries edit_post=true; otherwise it stays null.
     */
    private UserLogsResponse.RestaurantDetail editedPost;

    //presenters
    private RestaurantSelectionPresenter presenter;

    //location API's & client
    private GoogleApiClient apiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Post");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        // bindViews has already run, so recentRestaurantsAdapter exists before
        // loadRecentRestaurants can lead to showRestaurants. The presenter gets the application
        // context rather than the activity.
        presenter = new EditPostPresenterImpl(getApplicationContext());
        presenter.setView(this);
        presenter.loadRecentRestaurants();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes connection failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                .addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API).enableAutoManage(this, this).build();
        // The Places adapter needs the client, so it is only created here, after bindViews; the
        // setAdapter call inside bindViews runs while this field is still null, and the next lines
        // replace it.
        autocompleteAdapter = presenter.createPlacesAdapter(apiClient);
        autocompleteAdapter.setOnPlaceSelectedListener(this);
        restaurantInput.setAdapter(autocompleteAdapter);
        populateFromIntent();
    }

    private void bindViews() {
        restaurantInput = (CustomAutoCompleteTextView) findViewById(R.id.post_autoTv_restaurant);
        mealInput = (CustomAutoCompleteTextView) findViewById(R.id.post_autoTv_meal);
        restaurantNameView = (TextView) findViewById(R.id.post_restaurant_name);
        restaurantAddressView = (TextView) findViewById(R.id.post_restaurant_address);
        ratingBar = (SimpleRatingBar) findViewById(R.id.edit_post_rating_bar);
        reviewInput = (EditText) findViewById(R.id.edit_post_review_txt);
        reviewsLayout = findViewById(R.id.edit_post_reviews_layout);
        restaurantView = findViewById(R.id.post_restaurant);
        dishView = findViewById(R.id.post_dish_view);
        dishNameView = (TextView) findViewById(R.id.post_tv_dish_name);
        saveButton = (Button) findViewById(R.id.post_btn_save);

        // Registered in bindViews, before populateFromIntent and the selection callbacks call
        // setText, so those calls also pass through updateRestaurantAdapter.
        restaurantInput.addTextChangedListener(new RestaurantTextWatcher());
        recentRestaurantsAdapter = new RecentRestaurantsAdapter(this);
        recentRestaurantsAdapter.setListener(this);
        restaurantInput.setAdapter(autocompleteAdapter);
        restaurantInput.setThreshold(0);
        restaurantInput.setDropDownVerticalOffset(25);
        setRestaurantClickListener();
        setRestaurantInputClickListener();
        setDishClickListener();
        setSaveListener();
        setReviewClickListener();

        mealAdapter = new MealSuggestionAdapter(this);
        mealAdapter.setOnMealSelectedListener(this);
        mealInput.setAdapter(mealAdapter);
        mealInput.addTextChangedListener(new MealTextWatcher());

        progressDialog = ProgressDialog.newInstance();
        scrollContent = findViewById(R.id.post_scroll_content);
        scrollView = (ScrollView) findViewById(R.id.post_scrollview);
    }

    private void populateFromIntent() {
        Intent intent = getIntent();
        // Without edit_post=true the method returns at once, leaving editedPost null and the form
        // empty.
        boolean edit = intent.getBooleanExtra("edit_post", false);
        if (!edit) {
            return;
        }

        editedPost = (UserLogsResponse.RestaurantDetail) intent.getSerializableExtra("post");

        restaurantInput.setVisibility(View.GONE);
        restaurantNameView.setVisibility(View.VISIBLE);
        restaurantAddressView.setVisibility(View.VISIBLE);
        // The hidden input is filled as well, because getRestaurantName reads the restaurant from
        // it and not from the name view.
        restaurantInput.setText(editedPost.getRestaurantName());
        restaurantNameView.setText(editedPost.getRestaurantName());
        restaurantAddressView.setText(editedPost.getAddress());
        // mealInput is filled for the same reason, since getDishName reads the dish from it.
        mealInput.setText(editedPost.getMenuItemName());
        dishNameView.setText(editedPost.getMenuItemName());
        mealInput.setVisibility(View.GONE);
        dishNameView.setVisibility(View.VISIBLE);
        // A post without a rating keeps the bar's default value.
        if (editedPost.getRating() != null) {
            ratingBar.setRating(editedPost.getRating());
        }
        reviewInput.setText(editedPost.getReview());
        // showMenuItems is the callback that fills the meal adapter with a loaded menu.
        presenter.loadMenuItems(editedPost);
        presenter.setEditedPost(editedPost);

        // Attached only after setRating above, so filling in the saved rating is not reported to
        // the presenter; outside edit mode no rating listener is attached at all.
        setRatingListener();

        reviewInput.offsetTopAndBottom(2500);
    }

    private void setRestaurantClickListener() {
        restaurantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the label state: the input becomes visible and focused, and callOnClick
                // runs the input's own listener, which opens the drop-down only when the text is
                // empty.
                restaurantInput.setVisibility(View.VISIBLE);
                restaurantNameView.setVisibility(View.GONE);
                restaurantAddressView.setVisibility(View.GONE);
                restaurantInput.requestFocus();
                restaurantInput.callOnClick();
            }
        });
    }

    private void setDishClickListener() {
        dishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the end of the form before revealing the meal input and focusing it.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                mealInput.setVisibility(View.VISIBLE);
                showKeyboard();
                dishNameView.setVisibility(View.GONE);
                mealInput.requestFocus();
                mealInput.callOnClick();
            }
        });
    }

    private void setRestaurantInputClickListener() {
        restaurantInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With text present nothing is shown, so after a selection, tapping the row keeps
                // the name and no drop-down appears until the text is cleared. showDropDown is
                // posted so it runs after the current click has been handled.
                if (restaurantInput.getText().length() == 0) {
                    restaurantInput.post(new Runnable() {
                        @Override
                        public void run() {
                            restaurantInput.showDropDown();
                        }
                    });
                }
            }
        });
    }

    private void setRatingListener() {
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                // Every change is forwarded, whether or not it came from the user.
                presenter.setRating(rating);
            }
        });
    }

    private void setSaveListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save only asks the presenter. The outcome comes back through onSaveFinished.
                presenter.save();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void showRestaurants(List<FetchRestaurantsResponse.Data> restaurants) {
        // These restaurants back the drop-down shown while the restaurant input is empty.
        recentRestaurantsAdapter.addRestaurants(restaurants);
    }

    private void setReviewClickListener() {
        reviewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviewInput.requestFocus();
                showKeyboard();
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state instead of only opening it; the
        // HIDE_IMPLICIT_ONLY flag lets it close a keyboard only if that keyboard was shown
        // implicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onPlaceSelected(com.google.android.gms.location.places.AutocompletePrediction place) {
        restaurantInput.setVisibility(View.GONE);
        restaurantNameView.setVisibility(View.VISIBLE);
        restaurantAddressView.setVisibility(View.VISIBLE);
        // Primary text is used as the name and secondary text as the address; the null argument
        // asks for plain text without style spans.
        String name = place.getPrimaryText(null).toString();
        String address = place.getSecondaryText(null).toString();
        restaurantInput.setText(name);
        restaurantNameView.setText(name);
        restaurantAddressView.setText(address);

        presenter.onPlaceSelected(place);
    }

    @Override
    public void onRestaurantSelected(FetchRestaurantsResponse.Data restaurant) {
        restaurantInput.setVisibility(View.GONE);
        restaurantNameView.setVisibility(View.VISIBLE);
        restaurantAddressView.setVisibility(View.VISIBLE);
        String name = restaurant.getName();
        String address = restaurant.getAddress();
        restaurantInput.setText(name);
        restaurantNameView.setText(name);
        restaurantAddressView.setText(address);
        presenter.onRestaurantSelected(restaurant);
        // setText above has already run the watcher, which set the Places adapter for the
        // non-empty name; this removes it, so no suggestions appear until the text changes again
        // and the watcher sets an adapter.
        restaurantInput.setAdapter(null);
    }

    @Override
    public void clearDish() {
        // Clearing the text also makes MealTextWatcher shrink the meal input's text size to 12sp.
        mealInput.setText(null);
        dishNameView.setText(null);
        // An empty list, so filtering before the next menu arrives finds nothing.
        mealAdapter.setAllItems(new ArrayList<>());
    }

    @Override
    public void showMenuItems(FetchMenuItemsResponse response) {
        // Copies the menus into a new list. A response without data throws here.
        mealAdapter.setAllItems(new ArrayList<>(response.getData().getMenus()));
    }

    @Override
    public void onMealSelected(FetchMenuItemsResponse.Menu meal) {
        mealInput.setText(meal.getMenuItemName());
        dishNameView.setText(meal.getMenuItemName());
        mealInput.setVisibility(View.GONE);
        dishNameView.setVisibility(View.VISIBLE);
        dishNameView.setText(meal.getMenuItemName());
        presenter.onMealSelected(meal);
    }

    //==============================================================================================
    // WATCHERS
    //==============================================================================================

    private class RestaurantTextWatcher implements TextWatcher {

        /**
         * Runs on all three callbacks. beforeTextChanged still sees the old text, so typing the
         * first letter into an empty field first selects the recent adapter and posts a drop-down,
         * then onTextChanged and afterTextChanged see one character and switch to the Places
         * adapter.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRestaurantAdapter();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRestaurantAdapter();
            // Typed text is shown at 16sp and the empty field at 12sp; for example deleting the
            // last character drops it back to 12sp.
            if (charSequence.length() > 0) {
                restaurantInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                restaurantInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateRestaurantAdapter();
        }
    }

    /**
     * Only adjusts the meal input's text size, with the same 16sp and 12sp rule as the restaurant
     * watcher.
     */
    private class MealTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() > 0) {
                mealInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                mealInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Chooses the adapter from the current text: empty shows recent restaurants and opens the
     * drop-down on a later pass of the message loop; non-empty hands the typed text to the Places
     * adapter for suggestions.
     */
    private void updateRestaurantAdapter() {
        if (restaurantInput.getText().length() == 0) {
            restaurantInput.setAdapter(recentRestaurantsAdapter);
            restaurantInput.post(new Runnable() {
                @Override
                public void run() {
                    restaurantInput.showDropDown();
                }
            });
        } else {
            restaurantInput.setAdapter(autocompleteAdapter);
        }
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(restaurantInput.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // hideKeyboard hides the soft keyboard for restaurantInput's window.
        hideKeyboard();
        AppUtils.recordTimedEvent("editFeedScreen");
        // stretch the scroll content beyond the screen height
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        final float i = outMetrics.heightPixels;
        // With heightPixels of 1920 the content height becomes 2120 pixels; the float is cast back
        // to int before adding 200.
        scrollContent.getLayoutParams().height = (int) i + 200;
    }

    @Override
    public void onSaveFinished(boolean saved) {
        // Only a successful save closes the screen; a failure keeps the form as it is and shows a
        // toast.
        if (saved) {
            this.finish();
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showProgress() {
        // isAdded guards against showing the same DialogFragment instance twice while it is still
        // attached.
        if (progressDialog != null && !progressDialog.isAdded()) {
            progressDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public String getReview() {
        // All string getters trim, so a field holding only spaces reads as empty.
        return reviewInput.getText().toString().trim();
    }

    @Override
    public String getDishName() {
        return mealInput.getText().toString().trim();
    }

    @Override
    public float getRating() {
        return ratingBar.getRating();
    }

    @Override
    public String getRestaurantName() {
        return restaurantInput.getText().toString().trim();
    }

    @Override
    public boolean isFormValid() {
        // a review without a rating is not accepted
        if (getRating() < 1 && getReview() != null && getReview().trim().length() > 0) {
            // Example: rating 0 with review " good " is rejected here, while rating 0 with an
            // empty review passes this check.
            return false;
        }

        // After the review check, restaurant and dish must be non-empty. The rating rule then
        // applies only when the saved post had a rating above zero: original 3 with current 0.5
        // fails, original 3 with current 1 passes, and an original null or 0 accepts any rating.
        // editedPost is read here, so the check relies on the edit-mode setup in
        // populateFromIntent.
        return getRestaurantName().length() > 0
                && getDishName().length() > 0
                && (editedPost.getRating() == null
                || !(editedPost.getRating() > 0) || !(getRating() < 1));
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses back handling; returning true reports it handled.
        onBackPressed();
        return true;
    }

    @Override
    public void setReviewEnabled(boolean enabled) {
        // The layout that focuses the field and the field itself change together.
        reviewsLayout.setEnabled(enabled);
        reviewInput.setEnabled(enabled);
    }
}
