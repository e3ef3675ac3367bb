/*
 * Shows directions to a restaurant in two tabs, driving and walking, each a fragment that receives
 * the same route bundle from the launching intent. onCreate reads the bundle's source,
 * destination, name and address, then builds the pager adapter, binds the views, customizes the
 * tabs and warns when offline. setupPager must run before setupViews, which hands the adapter to
 * the ViewPager. setupTabs needs the tabs that setupWithViewPager creates there.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.search.adapter.TransportPagerAdapter;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

public class MapDirectionsActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int[] tabIcons = {
            R.drawable.drive_inactive,
            R.drawable.walk_inative
    };
    Bundle route;
    LatLng source;
    LatLng destination;
    TransportPagerAdapter pagerAdapter;
    private TextView restaurantNameView;
    private TextView restaurantAddressView;
    private String restaurantName;
    private String restaurantAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_directions);

        // Installing the toolbar as the action bar is what makes getSupportActionBar on the next
        // two lines return it. The up arrow it enables leads to onSupportNavigateUp.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a "route" bundle, route and the four fields below stay null, and that null route
        // is still passed to both fragments in setupPager.
        if (getIntent().getBundleExtra("route") != null) {
            route = getIntent().getBundleExtra("route");
            // The untyped get is cast, so the caller must store LatLng values under "source" and
            // "destination" and Strings under the name and address keys, or a ClassCastException
            // is thrown.
            source = (LatLng) route.get("source");
            destination = (LatLng) route.get("destination");
            restaurantName = (String) route.get("restaurant_name");
            restaurantAddress = (String) route.get("restaurant_address");

        }

        setupPager();
        setupViews();
        setupTabs();
        showConnectionWarning();
    }


    private void setupViews() {
        this.restaurantNameView = findViewById(R.id.map_directions_restaurant_name);
        this.restaurantAddressView = findViewById(R.id.map_directions_restaurant_address);

        // TextView treats a null text as empty, so a missing name leaves the view blank.
        this.restaurantNameView.setText(restaurantName);

        // The address is shown only when it has non-whitespace content. For null or "   " the view
        // is set to GONE, which also frees its layout space.
        if(restaurantAddress != null && restaurantAddress.trim().length() > 0){
            this.restaurantAddressView.setVisibility(View.VISIBLE);
            this.restaurantAddressView.setText(restaurantAddress);
        } else {
            this.restaurantAddressView.setVisibility(View.GONE);
        }



        viewPager = findViewById(R.id.map_directions_viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive. Switching tabs therefore
        // does not recreate a map view, whose onCreateView would request the directions again.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.map_directions_tabs);
        // This creates one tab per adapter page, so tab positions follow the order in which
        // setupPager added the fragments.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showConnectionWarning() {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupPager() {
        pagerAdapter = new TransportPagerAdapter(this, getSupportFragmentManager());
        // Both fragments get the same Bundle instance as their arguments. Driving is added first,
        // so it becomes page and tab 0, and walking becomes 1, as setupTabs assumes.
        pagerAdapter.addFragment(MapDrivingDirectionsFragment.newInstance(route), "Driving");
        pagerAdapter.addFragment(MapWalkingDirectionsFragment.newInstance(route), "Walking");
    }

    private void setupTabs() {
        // With a null parent, the layout's root layout params are not applied. The cast below
        // requires custom_tab's root view to be a TextView.
        View drivingTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) drivingTab).setText("Driving");
        View walkingTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) walkingTab).setText("Walking");
        // Tabs 0 and 1 exist only after setupWithViewPager has built them from the two pages. The
        // custom views replace each tab's default content.
        tabLayout.getTabAt(0).setCustomView(drivingTab);
        tabLayout.getTabAt(1).setCustomView(walkingTab);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through onBackPressed, so it closes the activity the same
        // way the system back key does.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
