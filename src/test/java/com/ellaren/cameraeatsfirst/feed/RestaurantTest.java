/*
 * Covers the restaurant detail screen reached by tapping a feed row's restaurant name. The first
 * test checks its info header, dish count and tags, the directions, call and menu actions, and
 * opening one of its dishes. The second test builds the screen while offline, where only a toast
 * is expected. It then denies the phone permission for good, which leads through Dexter's dialog
 * to the app's settings page. As in the other feed tests, each next screen is built from the
 * intent the previous one fired.
 */
package com.ellaren.cameraeatsfirst.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDishDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapDirectionsActivity;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestaurantTest {

    @Test
    public void restaurantScreenWithDirectionsCallMenuAndADish() {
        String meal = AppRun.newPost("dev.patel@example.com", "item-8", 4, "Huge.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f2.diner@example.com"));
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        AppRun.row(feed, ReviewTest.position(feed, meal)).findViewById(R.id.txt_restraunt_name).performClick();
        Intent next = AppRun.awaitStarted(dashboard, "the restaurant");
        // The posts list holds three fixed rows: the info header at 0, the total-posts header at
        // 1, and one last row after the dish posts.
        RestaurantDetailActivity restaurant = Robolectric.buildActivity(RestaurantDetailActivity.class, AppRun.parceled(next)).setup().get();
        RecyclerView list = restaurant.findViewById(R.id.restaurants_detail_posts_recyclerview);
        // A count above three means at least one dish post has come in past the fixed rows. The
        // progress bar being GONE marks the end of the fetch.
        AppRun.await("the restaurant's posts", () -> list.getAdapter().getItemCount() > 3
                && restaurant.findViewById(R.id.restaurant_detail_progressbar).getVisibility() == View.GONE);
        View info = AppRun.row(list, 0);
        // The description is awaited on its own, because the posts having loaded does not by
        // itself mean the header's details are filled in.
        AppRun.await("the restaurant's details", () -> ((TextView) info.findViewById(R.id.restaurant_info_description)).getText().length() > 0);
        assertEquals("Capitol Hill Tacos", ((TextView) info.findViewById(R.id.restaurant_info_name)).getText().toString());
        assertEquals("420 E Pine St, Seattle, WA 98122", ((TextView) info.findViewById(R.id.restaurant_info_address)).getText().toString());
        assertEquals("Closed now", ((TextView) info.findViewById(R.id.restaurant_info_timing_value)).getText().toString());
        // getCreatedFromResId checks which drawable resource the attribution image was set from,
        // since comparing Drawable objects would not.
        assertEquals(R.drawable.powered_by_google_on_white,
                shadowOf(((ImageView) info.findViewById(R.id.restaurant_detail_poweredby)).getDrawable()).getCreatedFromResId());
        // Dish posts are the item count less the three fixed rows. For example, 7 items give 4
        // posts and the text "4 DISH POSTED".
        int posts = list.getAdapter().getItemCount() - 3;
        assertEquals(posts + " DISH POSTED", ((TextView) AppRun.row(list, 1).findViewById(R.id.restaurant_detail_total_posts)).getText().toString());
        RecyclerView tags = restaurant.findViewById(R.id.restaurant_detail_tags_recyclerview);
        assertEquals("Mexican", ((TextView) AppRun.row(tags, 0).findViewById(R.id.restaurant_detail_tag_name)).getText().toString());
        AppRun.saveScreen(restaurant, "f2-restaurant");

        // directions
        info.findViewById(R.id.restaurant_detail_actions_directions).performClick();
        // The directions intent carries a "route" bundle with the restaurant name and both end
        // points. Latitudes are doubles, so they are compared within 0.0001.
        Intent directions = AppRun.awaitStarted(restaurant, "the directions");
        assertEquals(MapDirectionsActivity.class.getName(), directions.getComponent().getClassName());
        Bundle route = directions.getBundleExtra("route");
        assertEquals("Capitol Hill Tacos", route.getString("restaurant_name"));
        assertEquals(47.6153, ((LatLng) route.getParcelable("destination")).latitude, 0.0001);
        assertEquals(47.6097, ((LatLng) route.getParcelable("source")).latitude, 0.0001);

        // call
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.restaurant_detail_actions_call).performClick();
        Intent call = AppRun.awaitStarted(restaurant, "the call");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI keeps the phone number exactly as stored, spaces and dash included.
        assertEquals("tel:+1 206-555-0103", call.getData().toString());

        // menu in the web view, back closes it
        info.findViewById(R.id.restaurant_detail_actions_menu).performClick();
        // The menu opens in a web view inside this screen rather than in another activity, so no
        // started intent is awaited here.
        WebView web = restaurant.findViewById(R.id.restaurant_menu_webview);
        assertEquals(View.VISIBLE, restaurant.findViewById(R.id.restaurant_menu_webView_root).getVisibility());
        assertEquals("https://hill-tacos.example/menu", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The first back press only hides the menu view. The activity must not be finishing
        // afterwards.
        restaurant.onBackPressed();
        assertEquals(View.GONE, restaurant.findViewById(R.id.restaurant_menu_webView_root).getVisibility());
        assertFalse(restaurant.isFinishing());

        // open a dish
        int dish = -1;
        // Only rows 2 up to count - 2 are dish posts, so the fixed rows are skipped. The last
        // matching row wins.
        for (int i = 2; i < list.getAdapter().getItemCount() - 1; i++) {
            if ("Veggie Burrito".contentEquals(((TextView) AppRun.row(list, i).findViewById(R.id.restaurant_post_txt_dish_name)).getText())) {
                dish = i;
            }
        }
        AppRun.row(list, dish).findViewById(R.id.restaurant_post_image_food).performClick();
        Intent open = AppRun.awaitStarted(restaurant, "the dish");
        assertEquals(RestaurantDishDetailActivity.class.getName(), open.getComponent().getClassName());
        // A dish opened from the restaurant screen carries hide_show_directions set to true.
        assertTrue(open.getBooleanExtra("hide_show_directions", false));
        assertEquals("item-8", ((FetchRestaurantPostsResponse.Item) open.getSerializableExtra("dish")).getMenuItemId());
    }

    @Test
    public void offlineOrCallDeniedForGood() {
        String meal = AppRun.newPost("dev.patel@example.com", "item-10", 4, "Thick.");
        DashboardActivity dashboard = AppRun.dashboard(AppRun.signInWithGoogle(AppRun.launch().get(), "f2.diner@example.com"));
        RecyclerView feed = dashboard.findViewById(R.id.recycler_feed);
        View restaurantName = AppRun.row(feed, ReviewTest.position(feed, meal)).findViewById(R.id.txt_restraunt_name);
        restaurantName.performClick();
        Intent next = AppRun.awaitStarted(dashboard, "the restaurant");

        // try/finally turns the network back on even if the toast wait fails, so the rest of this
        // test and later tests run online.
        AppRun.setOffline(true);
        try {
            // This offline instance is only there for its toast and is not kept.
            Robolectric.buildActivity(RestaurantDetailActivity.class, AppRun.parceled(next)).setup();
            AppRun.await("the offline message", () -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppRun.setOffline(false);
        }

        // A fresh instance is built online from the same intent, so the call button's details can
        // load.
        RestaurantDetailActivity restaurant = Robolectric.buildActivity(RestaurantDetailActivity.class, AppRun.parceled(next)).setup().get();
        RecyclerView list = restaurant.findViewById(R.id.restaurants_detail_posts_recyclerview);
        // The click is made only after the call button reports enabled.
        AppRun.await("the call button", () -> AppRun.row(list, 0).findViewById(R.id.restaurant_detail_actions_call).isEnabled());
        AppRun.row(list, 0).findViewById(R.id.restaurant_detail_actions_call).performClick();
        // CALL_PHONE is not granted in this test, so the click leads to a permission request,
        // caught as a started intent.
        Intent ask = AppRun.awaitStarted(restaurant, "the permission request");
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup();
        // The request code is read back from the shadow, so the denied answer is matched to the
        // request Dexter actually made.
        int code = shadowOf(dexter.get()).getLastRequestedPermission().requestCode;
        dexter.get().onRequestPermissionsResult(code, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The test drives the Dexter activity's lifecycle itself because it built that activity.
        dexter.pause().stop().destroy();
        // The latest dialog may be of another kind, so its type is checked before it is cast.
        AppRun.await("the settings dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Need Permissions", ((TextView) settings.findViewById(R.id.alertTitle)).getText().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // after Dexter's own request to the system
        Intent[] open = new Intent[1];
        // getNextStartedActivity removes each intent it returns. The wait therefore steps past any
        // other started intents until the settings one comes up.
        AppRun.await("the app's settings", () -> (open[0] = shadowOf(restaurant).getNextStartedActivity()) != null
                && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(open[0].getAction()));
        // The settings intent points at this app through a package: URI.
        assertEquals("package:" + restaurant.getPackageName(), open[0].getData().toString());
    }
}
