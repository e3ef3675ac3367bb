/*
 * Loads a user's meal logs from the API in pages of up to 20 and passes them to a UserLogsView,
 * keeping every item it has loaded in restaurants. A LastEvaluatedKey cursor links the pages: a
 * null key with lastPageLoaded false starts a first page, a non-null key continues, and a null key
 * with lastPageLoaded true stops until onRefresh. The same presenter also deletes posts, toggles
 * the "yum" reaction and shares a photo once storage permission is granted. When a load, delete or
 * reaction call fails with a message containing "token", it calls manager.init() and retries once,
 * and a flag for each kind of call blocks a second retry until that call next succeeds.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.karumi.dexter.Dexter;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.UserReactionRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.DeleteRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.LastEvaluatedKey;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.timeline.TimelineBuilder;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.UserLogsView;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;
import com.ellaren.cameraeatsfirst.utils.PermissionListener;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ProfileLogsPresenter implements UserLogsContract, PermissionListener.PermissionCallback {

    ApiService api;
    UserLogsView view;
    /**
     * Every item loaded so far, with pages appended in order. onRefresh clears it, and removePost,
     * updatePost and addPost edit it.
     */
    List<UserLogsResponse.RestaurantDetail> restaurants = new ArrayList<>();
    private UserLogsResponse.UserDetail user;
    private boolean ownProfile;
    private String profileUserId;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The key returned by the last response, sent back as the cursor in the next request.
     */
    private LastEvaluatedKey pageKey = null;
    private boolean lastPageLoaded = false;
    /**
     * One flag per kind of call: a token error retries only while the flag is false, and the next
     * successful response of that kind clears it.
     */
    private boolean loadRetried = false;
    private boolean deleteRetried = false;
    private boolean reactionRetried = false;
    CognitoCachingCredentialsProvider credentialsProvider;
    ImageDetectionManager loader;
    SocialLoginManager manager;
    private PermissionListener permissionListener;
    private Bitmap photo;
    private Context appContext;

    /**
     * Injection goes through the application context, and appContext holds that context rather
     * than the one passed in for the network check and the gallery save.
     */
    public ProfileLogsPresenter(Context context, boolean ownProfile, String profileUserId) {
        ((App) context.getApplicationContext())
                .getAppComponent()
                .inject(this);
        this.ownProfile  = ownProfile;
        this.profileUserId = profileUserId;
        permissionListener = new PermissionListener(this);
        appContext = context.getApplicationContext();
    }

    @Override
    public void setView(UserLogsView view) {
        this.view = view;
    }

    @Override
    public void setUserDetail(UserLogsResponse.UserDetail user) {
        this.user = user;
    }

    @Override
    public void detachView() {
        // Only reaction subscriptions are added to disposables; once it is disposed, RxJava
        // disposes any later add at once, so reactions sent after this are cancelled.
        disposables.dispose();
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes the next load a first page. User data is refreshed and the
        // view gets showPosts instead of showMorePosts.
        pageKey = null;
        lastPageLoaded = false;
        restaurants.clear();
        loadPosts();
    }

    @Override
    public void loadPosts() {
        // With no network the view gets an error and the empty state, and pageKey and restaurants
        // stay unchanged.
        if (!AppUtils.isNetworkAvailable(appContext)){
            if (view != null){
                view.showError("Please check you internet connection");
                view.showEmptyView();
            }
            return;
        }

        // Another user's profile with no id sends nothing and leaves the view untouched.
        if(!ownProfile && (profileUserId == null || profileUserId.isEmpty())){
            return;
        }

        // After the last page there is nothing more to load; only onRefresh starts over.
        if (pageKey == null && lastPageLoaded){
            view.hideLoading();
            return;
        }

        if (pageKey == null){
            // User data is refreshed only on a first-page load, not on each further page.
            loader.refreshUserData();
        }

        UserLogsRequest request = new UserLogsRequest();
        request.setCognitoUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        request.setFetchExtra(true);
        // At most 20 items are asked for, and pageKey passes the cursor from the previous
        // response, null for a first page.
        request.setLimit(20);
        request.setLastEvaluatedKey(pageKey);
        // The own profile asks for the logged-in user's logs; any other profile asks for
        // profileUserId.
        request.setUserId(ownProfile ? (AppUtils.userId == null ? "" : AppUtils.userId) : profileUserId);
        request.setShowReportedMeal(true);
        request.setUserLatitude(AppConstants.latitude);
        request.setUserLongitude(AppConstants.longitude);
        request.setFetchExtra(true);
        request.setPostCount(false);

        api.fetchUserLogs(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    loadRetried = false;
                    // Only a status equal to "success" is handled; any other response leaves the
                    // list, the cursor and the loading state as they were.
                    if (response != null && response.getStatus().contentEquals("success")) {
                            UserLogsResponse.UserDetail user = response.getUserDetails();
                            view.onUserDetailLoaded(user);

                            List<UserLogsResponse.RestaurantDetail> items = TimelineBuilder.buildTimeline(response);
                            // pageKey still holds the cursor sent in this request, so null here
                            // means this response is the first page.
                            if (pageKey == null){
                                // An empty first page only hides loading and does not call
                                // showPosts.
                                if (items.size() > 0){
                                    view.showPosts(items);
                                }else{
                                    view.hideLoading();
                                }
                            } else {
                                view.showMorePosts(items);
                            }
                            restaurants.addAll(items);
                            // If the response has no key, that page was the last one, and
                            // further loads wait for onRefresh.
                            pageKey = response.getLastEvaluatedKey();
                            lastPageLoaded = pageKey == null;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // A first error whose message contains "token" re-runs manager.init() and
                    // then the whole load. Other errors show an error and the empty state.
                    if(throwable.getMessage() != null && throwable.getMessage().contains("token") && !loadRetried){
                        loadRetried = true;
                        manager.init();
                        // pageKey has not changed, so the retry asks for the same page again.
                        loadPosts();
                    }else{
                        view.showError("Failed to get data");
                        view.showEmptyView();
                    }
                });
    }

    /**
     * Sends a delete request for item. On success the view gets onPostDeleted; any other status
     * leads to onPostDeleteFailed.
     */
    @Override
    public void deletePost(UserLogsResponse.RestaurantDetail item) {
        DeleteRequest request = new DeleteRequest();
        // All ids are copied from item, and only the first image URL is sent; when item has no
        // URLs the image URL is not set.
        request.setImageId(item.getImageId());
        request.setMealId(item.getMealId());
        request.setMenuItemId(item.getMenuItemId());
        request.setGoogleVisionStatus(item.getGoogleVisionStatus());
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        if(item.getImageUrls() != null && item.getImageUrls().length>0)
        request.setImageUrl(item.getImageUrls()[0]);
        api.deletePost(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    deleteRetried = false;
                    if (response != null && response.getStatus().contentEquals("success")) {
                        // restaurants is not changed here; the log is removed from it only through
                        // removePost.
                        view.onPostDeleted(item);
                    } else {
                        view.onPostDeleteFailed();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // A first token error is retried after manager.init(). Other errors are only
                    // logged.
                    if(throwable.getMessage() != null && throwable.getMessage().contains("token") && !deleteRetried){
                        deleteRetried = true;
                        manager.init();
                        // The retry sends the same item after manager.init(); deleteRetried blocks
                        // a second retry.
                        deletePost(item);
                    }
                });
    }

    /**
     * Toggles the reaction on item: an existing reaction is cleared by sending an empty type,
     * otherwise "yum" is sent. Nothing is sent until setUserDetail has supplied user.
     */
    @Override
    public void toggleYum(UserLogsResponse.RestaurantDetail item) {
        if (user == null){
            return;
        }

        // A non-null reaction type counts as an existing reaction of the current user, whatever
        // its value.
        if (item.getSelfReactionDetails() != null
                && item.getSelfReactionDetails().getReactionType() != null) {

            UserReactionRequest request = new UserReactionRequest();
            request.setMealId(item.getMealId());
            request.setReactionType("");
            // userId is the user set through setUserDetail, while sendReactionRequest sets the
            // reactor to the logged-in user.
            request.setUserId(user.getUserId());
            request.setGoogleVisionStatus(item.getGoogleVisionStatus());
            sendReactionRequest(request);
        } else {
            UserReactionRequest request = new UserReactionRequest();
            request.setMealId(item.getMealId());
            request.setReactionType("yum");
            request.setUserId(user.getUserId());
            request.setGoogleVisionStatus(item.getGoogleVisionStatus());
            sendReactionRequest(request);
        }
    }

    private void sendReactionRequest(UserReactionRequest request) {
        // The reactor id is read again on each send, including retries.
        request.setReactorUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        disposables.add(
                api.sendUserReaction(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            reactionRetried = false;
                            // A successful response is only logged; neither the item nor the view
                            // is updated here.
                            if (response != null) {
                                Log.d("ceflog","response null" + response.getMessage());
                            }
                        }, throwable -> {
                            // A first token error retries this same request after manager.init().
                            // Other errors are ignored.
                            if(throwable.getMessage() != null && throwable.getMessage().contains("token") && !reactionRetried){
                                reactionRetried = true;
                                manager.init();
                                sendReactionRequest(request);
                            }
                        }));
    }

    @Override
    public void openPost(UserLogsResponse.RestaurantDetail item) {
        // Items rated 1.0 or more, and every item on another user's profile, go to onPostClicked.
        // Unrated items or ratings below 1.0 on the own profile, such as 0.5, go to onAddReviewClicked.
        if ((item.getRating() != null && !(item.getRating() < 1.0F)) || !ownProfile) {
            view.onPostClicked(item);
        } else {
            view.onAddReviewClicked(item);
        }
    }

    @Override
    public void removePost(String mealId) {
        // Removes a log whose meal id equals mealId. Once restaurants is empty, the view hides
        // loading.
        int i = 0;
        while(i<restaurants.size()){
            // Each item's meal id must be non-null, since equals is called on it.
            if(restaurants.get(i).getMealId().equals(mealId)){
                restaurants.remove(i);
            }
            i++;
        }
        if(restaurants.size()==0){
            view.hideLoading();
        }
    }

    @Override
    public void sharePhoto(Bitmap b) {
        // The bitmap is kept for onAllGranted, which runs once Dexter reports the permission
        // granted; view must be a Fragment or the cast throws.
        photo = b;
        if (permissionListener != null) {
            Dexter.withActivity(((Fragment) view).getActivity())
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(permissionListener)
                    .check();
        }
    }

    @Override
    public void openRestaurant(UserLogsResponse.RestaurantDetail item) {
        if (item != null){
            view.onRestaurantClicked(item);
        }
    }

    @Override
    public void restoreState() {
        restaurants.size();
    }

    @Override
    public void updatePost(UserLogsResponse.RestaurantDetail item) {
        // contains and indexOf use RestaurantDetail's equals, so the stored element equal to item
        // is replaced by item at the same index.
        if(restaurants.contains(item)){
            int i = restaurants.indexOf(item);
            restaurants.set(i,item);
        }
    }

    @Override
    public void addPost(int position, UserLogsResponse.RestaurantDetail restaurantDetail) {
        // position must be between 0 and the list size, or add throws IndexOutOfBoundsException;
        // the item is marked to show its date.
        restaurantDetail.setShowDate(true);
        restaurants.add(position,restaurantDetail);
        view.hideEmptyView();
    }

    @Override
    public void onAllGranted() {
        // Nothing is shared unless sharePhoto stored a bitmap first.
        if (photo == null){
            return;
        }
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // The bitmap is saved to the gallery and its Uri is attached as the stream; an error
            // while saving or building the intent is caught by the outer catch and logged, and a
            // missing share target by the inner one.
            Uri bitmapUri = AppUtils.saveBitmapToGallery(appContext, photo);
            share.putExtra(Intent.EXTRA_STREAM, bitmapUri);
            try {
                view.startIntent(Intent.createChooser(share, "My Profile ..."));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onPermanentlyDenied() {

    }
}
