/*
 * Runs the login screen: a three-page intro slider with Facebook and Google buttons whose taps go
 * to an injected LoginContract presenter, while the presenter drives the screen back through the
 * LoginView methods for the before-login, progress, retry, error and success states. onCreate must
 * inject the presenter before calling setView and start, and the lifecycle hooks forward resume
 * and stop to it. When launched with an image_url extra, it parses meal details from JSON extras
 * and, on login success, forwards them to DashboardActivity before finishing.
 */
package com.ellaren.cameraeatsfirst.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import io.fabric.sdk.android.Fabric;
import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements LoginView {
    private View facebookButton, beforeLoginLayout, progressBar, retryButton, retryRoot;
    private View googleButton, afterLoginLayout, loginButtons;
    private ViewPager pager;
    private ArrayList<Integer> pageIcons;

    /**
     * Parallel arrays: slider page i uses the icon, title and description at index i, so all three
     * must keep the same length, currently three.
     */
    private Integer[] sliderIcons = {R.drawable.check, R.drawable.camera, R.drawable.rating};
    private String[] sliderTitles = {"Find your next meal", "Focus on the food", "Be a tastemaker"};
    private String[] sliderDescriptions = {"Discover food, not restaurants", "Take a photo of your dish",
            "Share your meal reviews with others"};

    /**
     * Set only when the launch intent carries image_url; the meal fields below then hold the
     * parsed notification data until onLoginSuccess forwards it.
     */
    private boolean fromNotification = false;
    private String imageUrl, reviewText, restaurantName, menuItemName;
    private Float rating;

    /**
     * Filled by the application component's inject call in onCreate and null before it; the click
     * listeners set earlier can use it because they only run on a later tap.
     */
    @Inject
    LoginContract presenter;

    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider);
        // Set up Crashlytics.
        Fabric.with(this, new Crashlytics());
        // Initialize user tracking dependencies
        AppUtils.initPinpoint(this);
        AppUtils.initAppLovin(getApplicationContext());
        AppUtils.initTracker(getApplicationContext());

        // Get all intent extras (notification launch only).
        if(getIntent().getExtras() != null){
            // An image_url extra marks a notification launch; any other extras are ignored.
            if(getIntent().getExtras().getString("image_url") != null){
                fromNotification = true;
                imageUrl = getIntent().getExtras().getString("image_url");
                JSONObject menuItemDetails, restaurantDetails;
                // A JSONException stops parsing at the failing step, so later fields keep their
                // defaults: a bad restaurant_details leaves menuItemName and restaurantName null
                // and fromSource 0, while review data already read stays set.
                try {
                    menuItemDetails = new JSONObject(getIntent().getExtras().getString("menu_item_details"));
                    // Review details are optional; without them reviewText and rating stay null.
                    if(getIntent().getExtras().getString("review_details") != null) {
                        JSONObject reviewDetails = new JSONObject(getIntent().getExtras().getString("review_details"));
                        reviewText = reviewDetails.getString("review");
                        rating = (float) reviewDetails.getDouble("rating");
                    }
                    restaurantDetails = new JSONObject(getIntent().getExtras().getString("restaurant_details"));
                    menuItemName = menuItemDetails.getString("menu_item_name");
                    restaurantName = restaurantDetails.getString("restaurant_name");
                    fromSource = getIntent().getExtras().getInt("from");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        beforeLoginLayout = findViewById(R.id.layout_before_login);
        afterLoginLayout = findViewById(R.id.layout_after_login);
        loginButtons = findViewById(R.id.root_login_btns);
        retryButton = findViewById(R.id.login_btn_retry);
        retryRoot = findViewById(R.id.login_root_retry);
        progressBar = findViewById(R.id.login_progressbar);
        facebookButton = findViewById(R.id.btnLoginFacebook);
        googleButton = findViewById(R.id.btnLoginGoogle);

        // Each login button records its tap event first, then leaves the actual sign-in flow to
        // the presenter.
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.recordTimedEvent("googleLoginTap");
                presenter.signInWithGoogle();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.recordTimedEvent("facebookLoginTap");
                presenter.loginWithFacebook();
            }
        });

        pager = findViewById(R.id.pager);
        // The ArrayList copies the icon array into a list for the adapter.
        pageIcons = new ArrayList<>(Arrays.asList(sliderIcons));
        SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter(this, pageIcons,
                sliderTitles, sliderDescriptions);
        pager.setAdapter(slidePagerAdapter);
        CircleIndicator indicator = findViewById(R.id.indicator);
        // The indicator is bound after the adapter is set so it can count the pages.
        indicator.setViewPager(pager);

        // Inject this component when creating the login view.
        ((App) getApplicationContext()).getAppComponent().inject(this);

        // setView comes before start so any view callbacks made during start reach this activity.
        presenter.setView(this);
        presenter.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code, including 100 and 101, reaches the presenter unchanged.
        if(requestCode == 100)
            presenter.onActivityResult(requestCode, resultCode, data);
        else if(requestCode == 101)
            presenter.onActivityResult(requestCode, resultCode, data);
        else
            presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess() {
        AppUtils.recordTimedEvent("AppInUse");
        // Before leaving, the presenter is asked to send the reported meal request and load tags.
        presenter.sendReportedMeal(new ReportedMealIdRequest());
        presenter.loadTags();
        Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
        // Resetting the flag means notification data is forwarded at most once; the time extra
        // carries the from value read from the intent.
        if(fromNotification){
            AppUtils.recordTimedEvent("tapOnNotification");
            fromNotification = false;
            intent.putExtra("url", imageUrl);
            intent.putExtra("name", menuItemName);
            intent.putExtra("restaurant", restaurantName);
            intent.putExtra("review", reviewText);
            intent.putExtra("rating", rating);
            intent.putExtra("time", fromSource);
        }
        startActivity(intent);
        // Finishing removes the login screen, so going back from the dashboard does not return
        // here.
        finish();
    }

    @Override
    public void showLoginError(String errorMessage) {
        // The snack bar shows the fixed login_error_message resource and is anchored to the
        // before-login layout.
        Snackbar snackbar = Snackbar.make(beforeLoginLayout, R.string.login_error_message,
                Snackbar.LENGTH_SHORT);
        View snackBarView = snackbar.getView();

        // Give the snack bar a fixed bottom margin.
        loginButtons.getLayoutParams();
        // The cast relies on the snack bar view's parent using FrameLayout params; the 160 margin
        // is in pixels, so its visual height varies with screen density.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
        params.bottomMargin = 160;
        snackBarView.setLayoutParams(params);
        snackbar.show();
    }

    @Override
    public void showAfterLoginLayout() {
        beforeLoginLayout.setVisibility(View.GONE);
        afterLoginLayout.setVisibility(View.VISIBLE);
        Window window = getWindow();
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar colour.
        if(Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.loginScreen_afterLogin));
        }
    }


    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showBeforeLoginLayout() {
        beforeLoginLayout.setVisibility(View.VISIBLE);
        afterLoginLayout.setVisibility(View.GONE);
        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.loginScreen_beforeLogin));
        }
    }

    @Override
    public void showLoginProgress() {
        // Shows the after-login layout with the spinner, hides any retry panel and wires retry to
        // presenter.resume, so showLoginRetry only has to swap the spinner for that panel.
        progressBar.setVisibility(View.VISIBLE);
        beforeLoginLayout.setVisibility(View.GONE);
        afterLoginLayout.setVisibility(View.VISIBLE);
        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.loginScreen_afterLogin));
        }
        afterLoginLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        retryRoot.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resume();
            }
        });
    }

    @Override
    public void showLoginRetry() {
        // Relies on showLoginProgress having already shown the after-login layout and set the
        // retry button's listener.
        progressBar.setVisibility(View.GONE);
        retryRoot.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // The presenter's onStart runs on every resume, not only the first, and pairs with the
        // onStop call below.
        presenter.onStart();
        super.onResume();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recorded on every start, including a return from the background, not only a cold launch.
        AppUtils.recordTimedEvent("appLaunched");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
