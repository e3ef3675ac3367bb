/*
 * Shows one restaurant: a collapsing header image, toolbar titles, tag chips and a list of its
 * posts, plus actions for directions, calling and an in-page menu web view. It opens in one of two
 * ways. A FeedModel in the "feed" extra makes the presenter load details and posts, which come
 * back through showRestaurant and showRestaurantPosts. A search MenuItem in the "empty_restaurant"
 * extra is shown without posts. Two flags track UI state. webViewShown decides whether back closes
 * the menu overlay or leaves the screen. headerShown records the last visibility change made by
 * the app bar scroll listener. Calling needs the CALL_PHONE permission, requested through Dexter.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.RestaurantDetailAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.RestaurantTagAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.RestaurantPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantDetailResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.HeaderView;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.SquareImageView;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapDirectionsActivity;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.Arrays;
import java.util.List;

public class RestaurantDetailActivity extends AppCompatActivity
        implements
        AppBarLayout.OnOffsetChangedListener,
        RestaurantDetailAdapter.Listener,
        RestaurantDetailCallback {

    /**
     * Receives this activity as its view in onCreate and answers through the
     * RestaurantDetailCallback methods.
     */
    RestaurantPresenter presenter;
    /**
     * Set from the "feed" extra and may be null. When both this and menuItem are set, the feed's
     * coordinates take precedence for directions.
     */
    FeedModel feed;
    ElasticSearchDBResponse.MenuItem menuItem;
    ImageView bookmarkIcon;
    View toolbarIcons;
    HeaderView toolbarHeader;
    HeaderView floatingHeader;
    AppBarLayout appBar;
    Toolbar toolbar;
    SquareImageView headerImage;
    RecyclerView postsRecycler;
    RecyclerView tagsRecycler;
    RestaurantDetailAdapter postsAdapter;
    RestaurantTagAdapter tagsAdapter;

    ProgressBar progressBar;
    WebView menuWebView;

    View webViewRoot;
    ImageView poweredByLogo;
    Toolbar webViewToolbar;

    /**
     * Despite its name this is true while the toolbar header is hidden. It flips only on the
     * transition between collapsed and not collapsed, so setVisibility is not called again on
     * every scroll step.
     */
    private boolean headerShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_detail);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bindViews();

        feed = (FeedModel) getIntent().getSerializableExtra("feed");
        presenter = new RestaurantPresenter(getApplicationContext());
        presenter.setView(this);
        if (feed != null) {
            presenter.loadRestaurantDetail(feed);
            presenter.loadRestaurantPosts(feed);
        }

        menuItem = (ElasticSearchDBResponse.MenuItem) getIntent()
                .getSerializableExtra("empty_restaurant");
        if (menuItem != null) {
            presenter.showRestaurantFromSearch(menuItem);
            // A search result has no posts, so the posts list is given null in place of items.
            postsAdapter.setItems((List) null);
        }
    }

    void bindViews() {
        webViewToolbar = findViewById(R.id.web_view_toolbar);
        menuWebView = findViewById(R.id.restaurant_menu_webview);
        webViewRoot = findViewById(R.id.restaurant_menu_webView_root);

        poweredByLogo = findViewById(R.id.restaurant_menu_poweredby);

        appBar = findViewById(R.id.restaurant_detail_app_bar);
        appBar.addOnOffsetChangedListener(this);

        toolbarHeader = findViewById(R.id.restaurant_detail_toolbar_header_view);
        floatingHeader = findViewById(R.id.restaurant_detail_float_header_view);
        toolbarIcons = findViewById(R.id.restaurant_detail_toolbar_icons);
        bookmarkIcon = findViewById(R.id.restaurant_detail_toolbar_icon_bookmark);
        headerImage = findViewById(R.id.restaurant_detail_header_img);

        tagsRecycler = findViewById(R.id.restaurant_detail_tags_recyclerview);
        // A horizontal layout lays the tags out as a single scrolling row.
        tagsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagsAdapter = new RestaurantTagAdapter();
        tagsRecycler.setAdapter(tagsAdapter);

        progressBar = findViewById(R.id.restaurant_detail_progressbar);
        postsRecycler = findViewById(R.id.restaurants_detail_posts_recyclerview);
        postsRecycler.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets this activity as its listener, so post, directions, call and menu taps
        // come back to the methods below.
        postsAdapter = new RestaurantDetailAdapter(this);
        postsRecycler.setAdapter(postsAdapter);
    }

    @Override
    public void showRestaurantLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRestaurantLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showRestaurantPosts(List<FetchRestaurantPostsResponse.Item> posts) {
        // The first post's image becomes the header, so with null or empty posts the header keeps
        // whatever it showed before. The list is still handed to the adapter either way.
        if(posts!=null && !posts.isEmpty()) {
            String imageUrl = posts.get(0).getImageUrl();
            Glide
                    .with(this)
                    .load(imageUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.loading)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(headerImage);
        }
        postsAdapter.setItems(posts);
    }

    @Override
    public void onPostClick(FetchRestaurantPostsResponse.Item item) {
        // address is whatever the last showRestaurant stored, and stays "" if the details have not
        // arrived yet.
        item.setAddress(address);
        Intent intent = new Intent(this, RestaurantDishDetailActivity.class);
        intent.putExtra("dish", item);
        // Tells the dish screen to hide its directions action when opened from here.
        intent.putExtra("hide_show_directions", true);
        startActivity(intent);
    }

    /**
     * Filled by showRestaurant and copied into each clicked post.
     */
    String address = "";

    @Override
    public void showRestaurant(FetchRestaurantDetailResponse.Data data) {
        address = data.getAddress();
        toolbarHeader.setTitles(
                data.getRestaurantName(),
                data.getAddress());
        webViewToolbar.setTitle(data.getRestaurantName());
        webViewToolbar.setSubtitle(data.getAddress());
        if (data.getTags() != null) {
            // A null tag array leaves the tag row as it was, rather than clearing it.
            tagsAdapter.setTags(Arrays.asList(data.getTags()));
        }

        postsAdapter.setDetail(data);
        // The provider is matched by substring, with "google" checked before "foursquare". Any
        // other or empty value leaves the logo unchanged.
        if (data.getMenuProvider() != null && data.getMenuProvider().length() > 0) {
            if (data.getMenuProvider().contains("google")) {
                poweredByLogo.setImageResource(R.drawable.powered_by_google_on_white);
            } else if (data.getMenuProvider().contains("foursquare")) {
                poweredByLogo.setImageResource(R.drawable.powered_by_foursquare_full_color_600);
            }
        }
    }

    @Override
    public void showRestaurantError(String error) {
        // Hiding the spinner first keeps it from spinning forever after a failed load.
        hideRestaurantLoading();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDirectionsClick(FetchRestaurantDetailResponse.Data data) {
        if (feed != null) {
            // Coordinates come as strings and must be non-empty numeric text, since Float.valueOf
            // parses them. The source point is the location stored in AppConstants.
            if (!feed.getLatitude().isEmpty() && !feed.getLongitude().isEmpty()) {
                Intent intent = new Intent(this, MapDirectionsActivity.class);
                LatLng source = new LatLng(AppConstants.latitude, AppConstants.longitude);
                LatLng destination = new LatLng(Float.valueOf(feed.getLatitude()), Float.valueOf(feed.getLongitude()));
                Bundle bundle = new Bundle();
                bundle.putParcelable("source", source);
                bundle.putParcelable("destination", destination);
                bundle.putString("restaurant_name", feed.getRestaurantName());
                bundle.putString("restaurant_address", feed.getAddress());
                intent.putExtra("route", bundle);
                startActivity(intent);
            }

        } else if (menuItem != null) {
            // This branch runs only when no feed was passed. It checks the coordinates for null,
            // not for emptiness.
            if (menuItem.getLatitude() != null && menuItem.getLongitude() != null) {
                Intent intent = new Intent(this, MapDirectionsActivity.class);
                LatLng source = new LatLng(AppConstants.latitude, AppConstants.longitude);
                LatLng destination = new LatLng(Float.valueOf(menuItem.getLatitude()), Float.valueOf(menuItem.getLongitude()));
                Bundle bundle = new Bundle();
                bundle.putParcelable("source", source);
                bundle.putParcelable("destination", destination);
                bundle.putString("restaurant_name", menuItem.getRestaurantName());
                bundle.putString("restaurant_address", menuItem.getAddress());

                intent.putExtra("route", bundle);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onCallClick(FetchRestaurantDetailResponse.Data data) {
        requestCallPermission(data);
    }

    private void requestCallPermission(final FetchRestaurantDetailResponse.Data data) {
        // Permission is granted, or comes back granted: dial. Temporarily denied: nothing happens.
        // Permanently denied: the settings dialog offers a way out. When a rationale is due, the
        // request simply continues without showing one.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        dialNumber(data);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied()) {
                            showPermissionSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    private void dialNumber(FetchRestaurantDetailResponse.Data data) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Builds a "tel:" URI from the contact string, for example "tel:" plus "0123" gives
        // "tel:0123".
        callIntent.setData(Uri.parse("tel:" + data.getContact()));
        // The permission is checked again right before ACTION_CALL. Without the grant the method
        // returns silently and no call is placed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(callIntent);
    }

    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before leaving for settings, so it is gone when the user
                // comes back.
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // navigating user to app settings
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name opens the settings page of this app in
        // particular.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);

    }

    /**
     * True while the menu web view covers the screen. onBackPressed reads it to decide whether to
     * close the overlay or leave the activity.
     */
    boolean webViewShown = false;

    @Override
    public void onMenuClick(String menuUrl) {
        // The app bar and posts list are hidden, and the web view root is shown, to turn the
        // screen into a full menu page. onBackPressed reverses exactly these steps.
        appBar.setVisibility(View.GONE);
        postsRecycler.setVisibility(View.GONE);

        webViewRoot.setVisibility(View.VISIBLE);

        // JavaScript is turned on before loadUrl, so the menu page loads with scripts enabled.
        menuWebView.getSettings().setJavaScriptEnabled(true);
        menuWebView.loadUrl(menuUrl);
        menuWebView.setVisibility(View.VISIBLE);
        webViewShown = true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press while the menu is open only restores the restaurant views. A later
        // back press leaves the screen.
        if (webViewShown) {
            webViewRoot.setVisibility(View.GONE);
            menuWebView.setVisibility(View.GONE);
            appBar.setVisibility(View.VISIBLE);
            postsRecycler.setVisibility(View.VISIBLE);
            webViewShown = false;
        } else {
            super.onBackPressed();
            // finish after super.onBackPressed ends the activity even if the default handling did
            // not.
            finish();
        }

    }

    // the toolbar header is shown only while the app bar is fully collapsed
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // The fraction of the app bar scrolled away. With a range of 300, an offset of -300 gives
        // 1.0 (fully collapsed, header shown) and -150 gives 0.5 (header hidden). A range of 0
        // with offset 0 gives NaN, and then neither branch runs.
        float coeff = (float) Math.abs(verticalOffset) / (float) totalScrollRange;
        if (coeff == 1.0f && headerShown) {
            toolbarHeader.setVisibility(View.VISIBLE);
            headerShown = !headerShown;
        } else if (coeff < 1.0f && !headerShown) {
            toolbarHeader.setVisibility(View.GONE);
            headerShown = !headerShown;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a timed analytics event under this fixed name on every return to the foreground,
        // including after the menu, dish or settings screens.
        AppUtils.recordTimedEvent("ResturentDetailPage");
    }
}
