/*
 * Drives the Edit post screen end to end under Robolectric for a signed-in user. Each test seeds a
 * post through ProfileRun, waits for it on the Me tab, opens the editor from the row's menu and
 * then works its widgets as a user would. The first test swaps the restaurant and dish by typing
 * and picking suggestions, then checks the saved meal in the backend store and the refreshed row.
 * The second walks through the checks that refuse a save (a review without a rating, a restaurant
 * without a dish, no network) before a save succeeds. openEdit and pick hold the gestures both
 * tests share, and the @After hook closes what ProfileRun opened.
 */
package com.ellaren.cameraeatsfirst.profile;

import static com.ellaren.cameraeatsfirst.AppRun.row;
import static com.ellaren.cameraeatsfirst.profile.ProfileRun.at;
import static com.ellaren.cameraeatsfirst.profile.ProfileRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.camera.AsyncFilter;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.CustomAutoCompleteTextView;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.RecentRestaurantsAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.RestaurantSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.EditPostActivity;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * AsyncFilter is registered as a Robolectric shadow for both tests, so every autocomplete filter
 * below runs with it in place.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AsyncFilter.class)
public class EditPostTest {

    @After
    public void closeDashboard() {
        ProfileRun.close();
    }

    @Test
    public void editARestaurantFromPlacesTheDishRatingAndReview() {
        String me = "pia.edit@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        // addPost returns the meal id that ProfileRun.meal reads back later; the rating of 3 and
        // the review text are what the editor must show on opening.
        String meal = ProfileRun.addPost(me, "item-1", at(1, 12, 0), 3, "Okay");
        RecyclerView posts = ProfileRun.posts(ProfileRun.openMe(dashboard));
        // The list fills asynchronously, so the test polls for the single seeded post before it
        // touches row 0.
        AppRun.await("the post", () -> posts.getAdapter().getItemCount() == 1);
        EditPostActivity edit = openEdit(dashboard, posts);

        // the post's values are filled in
        assertEquals("Pike Street Pizzeria", text(edit.findViewById(R.id.post_restaurant), R.id.post_restaurant_name));
        assertEquals("Margherita Pizza", ((android.widget.TextView) edit.findViewById(R.id.post_tv_dish_name)).getText().toString());
        SimpleRatingBar rating = edit.findViewById(R.id.edit_post_rating_bar);
        assertEquals(3f, rating.getRating(), 0f);
        EditText review = edit.findViewById(R.id.edit_post_review_txt);
        assertEquals("Okay", review.getText().toString());

        // restaurant: type part of its name and pick the place suggested
        edit.findViewById(R.id.post_restaurant).performClick();
        CustomAutoCompleteTextView restaurant = edit.findViewById(R.id.post_autoTv_restaurant);
        restaurant.setText("Lakeside");
        // the field held the post's restaurant, whose own suggestions may come back after these
        AppRun.await("the place suggested", () -> restaurant.getAdapter() instanceof RestaurantSuggestionAdapter
                && restaurant.getAdapter().getCount() == 1
                && "Lakeside Burger Co.".equals(((RestaurantSuggestionAdapter) restaurant.getAdapter()).getPlace(0).getPrimaryText(null).toString()));
        // Position 0 is the only suggestion left once the await above has passed.
        pick(restaurant.getAdapter(), 0);
        assertEquals("Lakeside Burger Co.", ((android.widget.TextView) edit.findViewById(R.id.post_restaurant_name)).getText().toString());

        // dish: type and pick from the place's menu
        edit.findViewById(R.id.post_dish_view).performClick();
        CustomAutoCompleteTextView dish = edit.findViewById(R.id.post_autoTv_meal);
        dish.setText("shake");
        AppRun.await("the dish suggested", () -> {
            // The filter is run again on every poll, so a menu that had not loaded when the text
            // was set still gets matched; the wait ends once the typed text leaves exactly one
            // dish.
            dish.performFiltering(dish.getText(), 0);
            return dish.getAdapter().getCount() == 1;
        });
        pick(dish.getAdapter(), 0);
        assertEquals("Chocolate Shake", ((android.widget.TextView) edit.findViewById(R.id.post_tv_dish_name)).getText().toString());

        rating.setRating(5);
        review.setText("Great shake");
        // The test takes the activity finishing as the sign that the save went through, and only
        // then reads the stored meal.
        edit.findViewById(R.id.post_btn_save).performClick();
        AppRun.await("the post saved", edit::isFinishing);
        Store.Meal saved = ProfileRun.meal(meal);
        // These are the ids the backend store holds for the picked place and the picked dish; the
        // rating comes back as an Integer, hence Integer.valueOf.
        assertEquals("rest-4", saved.restaurant_id);
        assertEquals("item-10", saved.menu_item_id);
        assertEquals(Integer.valueOf(5), saved.rating);
        assertEquals("Great shake", saved.review);
        // the profile shows the edit
        AppRun.await("the row edited", () -> "Chocolate Shake".equals(text(row(posts, 0), R.id.txt_dish_name)));
        assertEquals("Lakeside Burger Co.", text(row(posts, 0), R.id.my_post_restaurant_name));
        assertEquals("5.0", text(row(posts, 0), R.id.my_post_txt_rating));
    }

    @Test
    public void editChecksItsFieldsOffersNearbyRestaurantsAndWarnsOffline() {
        String me = "pia.check@example.com";
        DashboardActivity dashboard = ProfileRun.signIn(me);
        // A null rating and review seed an unrated post, which is what lets the offline check
        // below prove nothing was stored: the rating stays null until a save goes through.
        String meal = ProfileRun.addPost(me, "item-7", at(1, 12, 0), null, null);
        RecyclerView posts = ProfileRun.posts(ProfileRun.openMe(dashboard));
        AppRun.await("the post", () -> posts.getAdapter().getItemCount() == 1);
        EditPostActivity edit = openEdit(dashboard, posts);

        // a review needs a rating
        EditText review = edit.findViewById(R.id.edit_post_review_txt);
        review.setText("Tasty");
        // Review text with no rating set is refused with a toast.
        edit.findViewById(R.id.post_btn_save).performClick();
        assertEquals("Please add rating", ShadowToast.getTextOfLatestToast());

        // an empty restaurant field offers the nearby restaurants; picking one clears the dish
        edit.findViewById(R.id.post_restaurant).performClick();
        CustomAutoCompleteTextView restaurant = edit.findViewById(R.id.post_autoTv_restaurant);
        // Clearing the field switches the dropdown to the nearby list, a RecentRestaurantsAdapter
        // instead of the place suggestions.
        restaurant.setText("");
        AppRun.await("the nearby restaurants", () -> restaurant.getAdapter() instanceof RecentRestaurantsAdapter
                && restaurant.getAdapter().getCount() > 0);
        RecentRestaurantsAdapter nearby = (RecentRestaurantsAdapter) restaurant.getAdapter();
        // The position of the bakery in the nearby list is not fixed by this test, so it is found
        // by name.
        int bakery = 0;
        while (!"Sweet Rain Bakery".equals(nearby.getRestaurant(bakery).getName())) {
            bakery++;
        }
        pick(nearby, bakery);
        assertEquals("Sweet Rain Bakery", ((android.widget.TextView) edit.findViewById(R.id.post_restaurant_name)).getText().toString());
        edit.findViewById(R.id.post_btn_save).performClick();
        // With a new restaurant and no dish the save is refused; showedToast looks at every toast
        // shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("Please enter dish name"));

        // a dish typed freely and a rating: saved, unless offline
        edit.findViewById(R.id.post_dish_view).performClick();
        ((EditText) edit.findViewById(R.id.post_autoTv_meal)).setText("Cardamom Bun");
        ((SimpleRatingBar) edit.findViewById(R.id.edit_post_rating_bar)).setRating(4);
        // The current network info is kept so it can be put back; setting it to null makes the app
        // see no active network.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        edit.findViewById(R.id.post_btn_save).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Nothing reached the store while offline: the seeded post's rating is still null.
        assertNull(ProfileRun.meal(meal).rating);
        // Putting the kept network info back lets the same filled-in form save on the next tap.
        shadowOf(network).setActiveNetworkInfo(online);
        edit.findViewById(R.id.post_btn_save).performClick();
        AppRun.await("the post saved", edit::isFinishing);
        Store.Meal saved = ProfileRun.meal(meal);
        // A dish typed without picking a suggestion still ends up with a menu item id, and the
        // review typed at the start survives the refused saves.
        assertEquals("rest-6", saved.restaurant_id);
        assertEquals("item-14", saved.menu_item_id);
        assertEquals(Integer.valueOf(4), saved.rating);
        assertEquals("Tasty", saved.review);
    }

    /** Row menu → Edit, and the Edit post screen from the intent the app started. */
    private static EditPostActivity openEdit(DashboardActivity dashboard, RecyclerView posts) {
        row(posts, 0).findViewById(R.id.my_post_three_dots_background).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The Edit item is handed straight to the popup's listener, the same call a tap on that
        // item makes.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_edit));
        Intent intent = AppRun.awaitStarted(dashboard, "Edit post");
        // The test builds the editor itself from the intent the dashboard started; setup() takes
        // it through creation to the resumed state.
        return Robolectric.buildActivity(EditPostActivity.class, intent).setup().get();
    }

    /** Taps the suggestion at the position in the field's dropdown. */
    private static void pick(ListAdapter adapter, int position) {
        // getView with no recycled view builds a fresh row; the throwaway FrameLayout only serves
        // as its parent, and clicking the row runs the click handling the adapter set on it.
        adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication())).performClick();
        // The condition is true from the start, so this await only adds one call of AppRun.await
        // between the click and the next assertion.
        AppRun.await("the pick handled", () -> true);
    }
}
