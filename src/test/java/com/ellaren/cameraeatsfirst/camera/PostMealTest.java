/*
 * Covers the steps after the photo preview: Next, choosing a restaurant, choosing a dish and its
 * categories, and posting. CameraRun.Chain walks a signed-in user to the preview or post screen.
 * BackendServer is the in-process backend, whose Store is read under its own monitor to check the
 * images and meals saved. failNext makes the next backend call of the given name fail. Two tests
 * put hand-made ApiService subclasses into the screens' presenters through reflection to force
 * timeouts.
 */
package com.ellaren.cameraeatsfirst.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.AppRun;
import com.ellaren.cameraeatsfirst.AppTestRunner;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ResultHolder;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CategoriesActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.RatingFragment;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.Store;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;

/** C4 Next, C5 the restaurant, C6 the dish and categories, C7 the post. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AsyncFilter.class)
public class PostMealTest {

    /**
     * Same reset as in the camera tests: the picture file is static CameraView state that would
     * otherwise carry into the next test.
     */
    @After
    public void leave() {
        CameraRun.close();
        CameraView.setPictureFile(new File("stubs/com/wonderkiln/camerakit/picture.jpg"));
    }

    /**
     * Resolves the store's user id for "google:" plus the email, then copies that user's meals
     * into a new list while holding the store's monitor. Callers can read the copy after the lock
     * is released. The order is whatever meals.values() iterates in.
     */
    private static List<Store.Meal> mealsOf(String email) {
        String userId = Store.identityFor("google:" + email);
        List<Store.Meal> meals = new ArrayList<>();
        synchronized (BackendServer.store()) {
            for (Store.Meal meal : BackendServer.store().meals.values()) {
                if (meal.user_id.equals(userId)) {
                    meals.add(meal);
                }
            }
        }
        return meals;
    }

    /**
     * The text view that shows the chosen categories, or "--select--" when there are none.
     */
    private static TextView label(CameraRun.Chain chain) {
        return chain.post.findViewById(R.id.post_tv_category_selected);
    }

    @Test
    public void nextListsNearbyRestaurantsAndUploadsThePhotoAgainAfterAFailure() throws Exception {
        CameraView.setPictureFile(CameraRun.picture("soup", 400, 400, Color.rgb(200, 120, 20), Color.rgb(200, 120, 20)));
        CameraRun.Chain chain = CameraRun.Chain.signedIn("post.next@example.com").toPreview();
        // The first Next fails at the restaurant fetch. The toast shows, the progress bar is
        // hidden again, and the later chain.next() must succeed.
        BackendServer.failNext("CF-fetchRestaurants", "Internal error");
        CameraRun.tap(chain.preview.findViewById(R.id.camera_preview_btn_next));
        CameraRun.awaitToast("Something went wrong!");
        assertEquals(View.GONE, chain.preview.findViewById(R.id.camera_preview_progressbar).getVisibility());
        chain.next();

        CameraRun.awaitSuggestions(chain.restaurant(), "Sweet Rain Bakery", "300 Pine St, Seattle", "Pike Street Pizzeria");
        ListAdapter nearby = CameraRun.suggestions(chain.restaurant()).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < nearby.getCount(); i++) {
            // The adapter's items are FetchRestaurantsResponse.Data objects, so their names are
            // read from those objects rather than from the rows.
            names.add(((FetchRestaurantsResponse.Data) nearby.getItem(i)).getName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Pike Street Pizzeria", "Harbor Sushi Bar", "Capitol Hill Tacos",
                "Lakeside Burger Co.", "Green Curry House", "Sweet Rain Bakery")));
        // Checks the relative order of three known entries, so the list is sorted by distance with
        // the nearest first.
        assertTrue("nearest first", names.indexOf("Sweet Rain Bakery") < names.indexOf("Pike Street Pizzeria")
                && names.indexOf("Pike Street Pizzeria") < names.indexOf("Harbor Sushi Bar"));

        // The photo went to image detection twice: the check, and the upload that the post links to.
        byte[] photo = Files.readAllBytes(new File(ResultHolder.getResult()).toPath());
        // The wait ends only when exactly two stored images equal the photo byte for byte. A third
        // copy would not satisfy it.
        AppRun.await("both uploads", () -> {
            synchronized (BackendServer.store()) {
                return BackendServer.store().images.values().stream().filter(b -> Arrays.equals(b, photo)).count() == 2;
            }
        });
    }

    @Test
    public void restaurantFromTheNearbyListOrPlacesBringsItsMenu() {
        CameraRun.Chain chain = CameraRun.Chain.toPost("post.place@example.com");
        CameraRun.pick(chain.restaurant(), "Harbor Sushi Bar");
        TextView name = chain.post.findViewById(R.id.post_restaurant_name);
        assertEquals("Harbor Sushi Bar", name.getText().toString());
        assertEquals("88 Alaskan Way, Seattle, WA 98104", ((TextView) chain.post.findViewById(R.id.post_restaurant_address)).getText().toString());
        // After a pick, the restaurant input is hidden and the name and address show in their own
        // text views.
        assertEquals(View.GONE, chain.restaurant().getVisibility());
        // A typed fragment brings up matching dishes from the picked restaurant's menu.
        chain.typeDish("on");
        CameraRun.awaitSuggestions(chain.dish(), "Salmon Nigiri", "Dragon Roll");

        // Tapping the name makes it editable again; typed text asks Places.
        CameraRun.tap(name);
        assertEquals(View.VISIBLE, chain.restaurant().getVisibility());
        chain.restaurant().setText("");
        CameraRun.type(chain.restaurant(), "Lakeside");
        CameraRun.tap(chain.restaurant());
        CameraRun.pick(chain.restaurant(), "Lakeside Burger Co.");
        // The name is awaited here, while the nearby pick above is asserted at once.
        AppRun.await("the place's name", () -> name.getText().toString().equals("Lakeside Burger Co."));
        chain.typeDish("ch");
        CameraRun.awaitSuggestions(chain.dish(), "Classic Cheeseburger", "Chocolate Shake");
    }

    @Test
    public void dishFromTheMenuOrTypedWithUpToTenCategories() {
        CameraRun.Chain chain = CameraRun.Chain.toPost("post.dish@example.com");
        CameraRun.pick(chain.restaurant(), "Pike Street Pizzeria");
        chain.typeDish("pizza");
        CameraRun.awaitSuggestions(chain.dish(), "Margherita Pizza", "Mushroom Truffle Pizza");
        // A dish from the same menu that does not match the typed text is kept out of the
        // suggestions.
        assertFalse(CameraRun.showsText(CameraRun.suggestions(chain.dish()), "Tiramisu"));
        CameraRun.pick(chain.dish(), "Mushroom Truffle Pizza");
        assertEquals("Mushroom Truffle Pizza", chain.dish().getText().toString());
        assertEquals("Pizza,Vegan", label(chain).getText().toString());
        // Choosing a menu dish fills the categories from that dish and disables the category
        // button.
        assertFalse("a menu dish brings its own categories", chain.post.findViewById(R.id.post_category).isEnabled());

        chain.dish().setText("Garlic Knots");
        // Replacing the picked dish with typed text clears its categories back to "--select--".
        assertEquals("--select--", label(chain).getText().toString());
        CameraRun.tap(chain.post.findViewById(R.id.post_category));
        Intent pickerIntent = CameraRun.started(chain.post, CategoriesActivity.class);
        CategoriesActivity picker = CameraRun.open(CategoriesActivity.class, pickerIntent, chain.post).get();
        RecyclerView list = picker.findViewById(R.id.categories_recyclerview);
        // The picker lists twelve categories in all. The search narrows them as the query is
        // typed.
        assertEquals(12, list.getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.categories_search_query)).setText("ital");
        AppRun.await("the search", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(CameraRun.showsText(CameraRun.row(list, 0), "Italian"));
        CameraRun.row(list, 0).findViewById(R.id.categories_chkbox).performClick();
        ((EditText) picker.findViewById(R.id.categories_search_query)).setText("");
        AppRun.await("all categories", () -> list.getAdapter().getItemCount() == 12);
        // Italian is already checked, so this loop tries ten more rows. The tenth of those is the
        // eleventh choice overall: it raises the toast, leaves the count at 10 and stays unchecked
        // at row 10.
        for (int i = 0; i < 11; i++) {
            View row = CameraRun.row(list, i);
            if (!CameraRun.showsText(row, "Italian")) {
                row.findViewById(R.id.categories_chkbox).performClick();
            }
        }
        CameraRun.awaitToast("You can only select up to 10 cuisines or categories");
        assertEquals("10", ((TextView) picker.findViewById(R.id.categories_selected_count)).getText().toString());
        assertTrue(((CheckBox) CameraRun.row(list, 0).findViewById(R.id.categories_chkbox)).isChecked());
        assertFalse("Thai, the eleventh, is refused", ((CheckBox) CameraRun.row(list, 10).findViewById(R.id.categories_chkbox)).isChecked());
        CameraRun.tap(picker.findViewById(R.id.categories_btn_done));
        CameraRun.returnResult(chain.post, pickerIntent, picker);
        // Italian comes first because it was chosen first, and the rest follow list order. The
        // label keeps the order in which categories were chosen.
        assertEquals("Italian,Burgers,Coffee,Dessert,Indian,Japanese,Mexican,Pizza,Seafood,Sushi", label(chain).getText().toString());
    }

    @Test
    public void postShowsAtTheTopOfFeedAndProfileThenTheRatingDialog() {
        String email = "post.feed@example.com";
        CameraRun.Chain chain = CameraRun.Chain.signedIn(email);
        // The profile tab is opened before posting so its list exists. That lets the test see it
        // update once the post is saved.
        CameraRun.tab(chain.dashboard, R.id.navigation_me);
        AppRun.await("the profile", () -> chain.dashboard.findViewById(R.id.my_posts_recyclerview) != null);
        RecyclerView myPosts = chain.dashboard.findViewById(R.id.my_posts_recyclerview);
        CameraRun.tab(chain.dashboard, R.id.navigation_feeds);
        chain.toPost();
        CameraRun.pick(chain.restaurant(), "Capitol Hill Tacos");
        chain.typeDish("taco");
        CameraRun.pick(chain.dish(), "Fish Tacos");
        CameraRun.tap(chain.post.findViewById(R.id.post_btn_post));
        // The post screen finishes once the save succeeds, so isFinishing serves as the wait
        // condition.
        AppRun.await("the post to be saved", chain.post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chain.post).getResultCode());
        // The saved post comes back to the caller as a serialized SaveImagesResponse under "post".
        SaveImagesResponse saved = (SaveImagesResponse) shadowOf(chain.post).getResultIntent().getSerializableExtra("post");
        assertNotNull(saved);

        List<Store.Meal> meals = mealsOf(email);
        assertEquals(1, meals.size());
        // Picking a menu dish links the meal to that menu item, and its tags come from the dish's
        // own categories.
        assertEquals("item-7", meals.get(0).menu_item_id);
        assertEquals(Arrays.asList("tag-mexican", "tag-seafood"), meals.get(0).tags);
        assertEquals("success", meals.get(0).vision);

        chain.returnToDashboard();
        RecyclerView feed = chain.dashboard.findViewById(R.id.recycler_feed);
        View top = CameraRun.row(feed, 0);
        assertTrue(CameraRun.showsText(top, "Fish Tacos"));
        assertTrue(CameraRun.showsText(top, "Capitol Hill Tacos"));
        assertTrue(CameraRun.showsText(top, "Tap the photo to rate your dish now"));
        AppRun.await("the post in the profile", () -> myPosts.getAdapter().getItemCount() > 0);
        boolean inProfile = false;
        // Looks through at most three rows; Math.min covers a list shorter than that.
        for (int i = 0; i < Math.min(3, myPosts.getAdapter().getItemCount()); i++) {
            inProfile |= CameraRun.showsText(CameraRun.row(myPosts, i), "Fish Tacos");
        }
        assertTrue("the post in my posts", inProfile);

        // The dashboard shows the rating dialog through a fragment tagged "rating_fragment".
        // Cancel must close it.
        RatingFragment rating = (RatingFragment) chain.dashboard.getSupportFragmentManager().findFragmentByTag("rating_fragment");
        Dialog dialog = rating.getDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        AppRun.await("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void missingFieldsShowAMessage() {
        String email = "post.missing@example.com";
        CameraRun.Chain chain = CameraRun.Chain.toPost(email);
        View post = chain.post.findViewById(R.id.post_btn_post);
        // Each tap reports the first field still missing, in the order restaurant, dish, category.
        // A typed dish that is not on the menu brings no categories.
        CameraRun.tap(post);
        CameraRun.awaitToast("Please enter restaurant name");
        CameraRun.pick(chain.restaurant(), "Green Curry House");
        CameraRun.tap(post);
        CameraRun.awaitToast("Please enter dish name");
        chain.typeDish("Mango Sticky Rice");
        CameraRun.tap(post);
        CameraRun.awaitToast("Please enter dish category");
        // Waits for the post button to be enabled again after the refused attempt, then checks
        // that nothing was saved.
        AppRun.await("the post button back", post::isEnabled);
        assertFalse(chain.post.isFinishing());
        assertTrue(mealsOf(email).isEmpty());
    }

    @Test
    public void failedSaveIsRetriedOfflineOnErrorAndOnAnExpiredSession() {
        String email = "post.retry@example.com";
        CameraRun.Chain chain = CameraRun.Chain.toPost(email);
        CameraRun.pick(chain.restaurant(), "Green Curry House");
        chain.typeDish("curry");
        CameraRun.pick(chain.dish(), "Green Curry");
        View post = chain.post.findViewById(R.id.post_btn_post);
        View retry = chain.post.findViewById(R.id.post_btn_retry);

        // The finally block turns the network back on even if the toast never comes, so later
        // steps and tests are not left offline.
        AppRun.setOffline(true);
        try {
            CameraRun.tap(post);
            CameraRun.awaitToast("Please check your internet connection");
        } finally {
            AppRun.setOffline(false);
        }
        // Being offline does not reveal the retry button; only a failed save does.
        assertEquals(View.GONE, retry.getVisibility());

        BackendServer.failNext("CF-saveImages", "Internal error");
        CameraRun.tap(post);
        CameraRun.awaitToast("Something went wrong!");
        // A server error swaps the post button for the retry button.
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, post.getVisibility());
        BackendServer.failNext("CF-saveImages", "Internal error");
        CameraRun.tap(retry);
        CameraRun.awaitToast("Something went wrong!");
        assertTrue(mealsOf(email).isEmpty());

        // The retry must succeed even though the session has expired, and it saves exactly one
        // meal.
        AppRun.expireSession(email);
        CameraRun.tap(retry);
        AppRun.await("the post to be saved", chain.post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chain.post).getResultCode());
        assertEquals(1, mealsOf(email).size());
        assertEquals("item-11", mealsOf(email).get(0).menu_item_id);
    }

    @Test
    public void anEmptiedRestaurantOrEditedDishIsNotPostedAsPicked() {
        String email = "post.edited@example.com";
        CameraRun.Chain chain = CameraRun.Chain.toPost(email);
        View post = chain.post.findViewById(R.id.post_btn_post);
        CameraRun.pick(chain.restaurant(), "Green Curry House");
        chain.typeDish("curry");
        CameraRun.pick(chain.dish(), "Green Curry");
        // Tapping the name reopens the input. Emptying it counts as no restaurant, even though one
        // was picked before.
        CameraRun.tap(chain.post.findViewById(R.id.post_restaurant_name));
        chain.restaurant().setText("");
        CameraRun.tap(post);
        CameraRun.awaitToast("Please enter restaurant name");
        AppRun.await("the post button back", post::isEnabled);
        assertTrue(mealsOf(email).isEmpty());

        // The picked dish edited by hand is no longer that menu item.
        CameraRun.tap(chain.restaurant());
        CameraRun.pick(chain.restaurant(), "Green Curry House");
        chain.typeDish("curry");
        CameraRun.pick(chain.dish(), "Green Curry");
        // Editing the picked dish by hand means the saved meal points to a new menu item named
        // with the typed text, not to the picked one.
        chain.dish().setText("Green Curry Extra Hot");
        CameraRun.tap(chain.post.findViewById(R.id.post_category));
        Intent pickerIntent = CameraRun.started(chain.post, CategoriesActivity.class);
        CategoriesActivity picker = CameraRun.open(CategoriesActivity.class, pickerIntent, chain.post).get();
        RecyclerView list = picker.findViewById(R.id.categories_recyclerview);
        ((EditText) picker.findViewById(R.id.categories_search_query)).setText("ital");
        AppRun.await("the search", () -> list.getAdapter().getItemCount() == 1);
        CameraRun.row(list, 0).findViewById(R.id.categories_chkbox).performClick();
        CameraRun.tap(picker.findViewById(R.id.categories_btn_done));
        CameraRun.returnResult(chain.post, pickerIntent, picker);
        CameraRun.tap(post);
        AppRun.await("the post to be saved", chain.post::isFinishing);
        assertEquals(1, mealsOf(email).size());
        Store.Meal meal = mealsOf(email).get(0);
        synchronized (BackendServer.store()) {
            assertEquals("Green Curry Extra Hot", BackendServer.store().menuItems.get(meal.menu_item_id).name);
        }
        // The tags come only from the picker, since the edited dish no longer brings the menu
        // dish's categories.
        assertEquals(Arrays.asList("tag-italian"), meal.tags);
    }

    /** Reads the owner's field and, given a value, puts that in its place. */
    private static Object field(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(owner);
        if (value != null) {
            field.set(owner, value);
        }
        return old;
    }

    @Test
    public void aTimeoutWithoutAMessageShowsTheFailure() throws Exception {
        String email = "post.timeout@example.com";
        List<Throwable> crashes = new ArrayList<>();
        // Collects any error that RxJava routes to its global handler. The list must be empty at
        // the end, so neither timeout escapes the screens' own handling.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            CameraRun.Chain chain = CameraRun.Chain.signedIn(email).toPreview();
            Object preview = field(chain.preview, "presenter", null);
            ApiService api = (ApiService) field(preview, "repository", null);
            // Puts in a repository that forwards fetchRestaurants to the original but fails every
            // detectImage call with a SocketTimeoutException that has no message.
            field(preview, "repository", new ApiService(null, null, null) {
                @Override
                public Single<FetchRestaurantsResponse> fetchRestaurants(FetchRestaurantsRequest request) {
                    return api.fetchRestaurants(request);
                }

                @Override
                public Single<ImageDetectionResponse> detectImage(ImageDetectionRequest request) {
                    return Single.error(new SocketTimeoutException());
                }
            });
            // Both uploads time out, with no message, before the post screen opens.
            chain.next();
            CameraRun.pick(chain.restaurant(), "Green Curry House");
            chain.typeDish("curry");
            CameraRun.pick(chain.dish(), "Green Curry");
            CameraRun.tap(chain.post.findViewById(R.id.post_btn_post));
            CameraRun.awaitToast("Something went wrong!");

            // The retry uploads the photo again, then the save times out too.
            Object submit = field(chain.post, "presenter", null);
            field(submit, "repository", new ApiService(null, null, null) {
                @Override
                public Single<SaveImagesResponse> saveImages(SaveImagesRequest request) {
                    return Single.error(new SocketTimeoutException());
                }
            });
            View retry = chain.post.findViewById(R.id.post_btn_retry);
            CameraRun.tap(retry);
            CameraRun.awaitToast("Something went wrong!");
            assertEquals(View.GONE, chain.post.findViewById(R.id.post_progressbar).getVisibility());
            // Puts the original repository back so the last retry reaches the backend and saves
            // the meal.
            field(submit, "repository", api);
            CameraRun.tap(retry);
            AppRun.await("the post to be saved", chain.post::isFinishing);
        } finally {
            // The handler is reset in finally so it does not stay installed for other tests; the
            // crashes are checked only after that.
            RxJavaPlugins.setErrorHandler(null);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertEquals(1, mealsOf(email).size());
    }
}
