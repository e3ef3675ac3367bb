/*
 * Runs the post screen. It listens to the preview presenter and to an ImageDetectionManager as a
 * java.util Observer, and turns their results into the vision status and image URL that a save
 * needs. saveImages checks the form fields, keeps the request as pendingRequest and sends it only
 * when both detection fields are filled. Otherwise a later retrySave either resends it or asks for
 * fresh detections and lets update finish the save. Menu items, tags and saves each recover from
 * their first token error by refreshing the login through the shared SocialLoginManager listener
 * and resending.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.presenter;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.common.model.TagResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.SubmitView;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SubmitPresenter implements SubmitContract, Observer {

    CognitoCachingCredentialsProvider credentialsProvider;
    ApiService repository;
    /**
     * Cast to PreviewPresenter both to register as its observer and to call notifyResult, so the
     * injected instance must be one.
     */
    PreviewContract preview;
    SocialLoginManager authRefresher;
    ImageDetectionManager resultObservable;


    CompositeDisposable disposables = new CompositeDisposable();

    SubmitView submitView;
    Context context;
    /**
     * The last request that passed the form checks; update and retrySave fill in or resend this
     * same object.
     */
    SaveImagesRequest pendingRequest;
    /**
     * True while retrySave waits for refreshed detection results; update then either saves with
     * them or reports the failure.
     */
    boolean retrying = false;
    /** Set when a request is resent after a token error; cleared when that request succeeds. */
    boolean tokenRetried = false, menuRetried = false, tagsRetried = false;

    /**
     * The context must be the App, since it is cast; injection has to come before the two
     * addObserver calls, which read the injected preview and resultObservable.
     */
    public SubmitPresenter(Context context) {
        this.context = context;
        ((App) context).getAppComponent().inject(this);
        ((PreviewPresenter) preview).addObserver(this);
        resultObservable.addObserver(this);
    }

    @Override
    public void attachView(SubmitView submitView) {
        this.submitView = submitView;
        // Results that came in before this screen registered are handed over now.
        ((PreviewPresenter) preview).notifyResult(0);
    }

    @Override
    public void fetchMenuItems(FetchMenuItemsRequest fetchMenuItemsRequest) {
        repository.fetchMenuItems(fetchMenuItemsRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FetchMenuItemsResponse>() {
            @Override
            public void accept(FetchMenuItemsResponse response) throws Exception {
                menuRetried = false;
                if (submitView != null)
                    submitView.showMenuItems(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

                // The first error whose message contains "token" refreshes credentials and
                // retries once the login is ready; other errors are ignored here.
                if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !menuRetried) {
                    menuRetried = true;
                    authRefresher.listener = new SocialLoginManager.LoginListener() {
                        @Override
                        public void onLoginReady() {
                            authRefresher.listener = null;
                            // The same request is sent again; menuRetried stays set until a
                            // response arrives.
                            fetchMenuItems(fetchMenuItemsRequest);
                        }
                    };
                    // refresh creds
                    authRefresher.init();
                }

            }
        });

    }

    ArrayList<Tag> tags;

    @Override
    public void loadTags() {
        // AppConstants.tags caches the sorted list across screens, so after one successful fetch
        // later calls show it with no network request.
        tags = AppConstants.tags;
        if (tags == null) {
            repository.fetchTags().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<TagResponse>() {
                        @Override
                        public void accept(TagResponse tagResponse) throws Exception {
                            tagsRetried = false;
                            tags = (ArrayList<Tag>) tagResponse.getTagDetails();
                            // Sorted in place by Tag's natural order; the same list object becomes
                            // the global cache.
                            Collections.sort(tags);
                            AppConstants.tags = tags;
                            // submitView is used without a null check here and in the cached
                            // branch, so attachView must come first.
                            submitView.showTags(tags);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !tagsRetried) {
                                tagsRetried = true;
                                authRefresher.listener = new SocialLoginManager.LoginListener() {
                                    @Override
                                    public void onLoginReady() {
                                        authRefresher.listener = null;
                                        loadTags();
                                    }
                                };
                                // refresh creds
                                authRefresher.init();
                            }
                        }
                    });
        } else
            submitView.showTags(tags);
    }

    @Override
    public void saveImages(SaveImagesRequest request) {

        // A blank or whitespace-only restaurant name blocks the save; the menu item name is
        // checked only for null or empty, so spaces pass.
        if (request.getRestaurantName() == null || request.getRestaurantName().trim().length() < 1) {
            submitView.hideLoading();
            submitView.setSubmitEnabled(false);
            return;
        }

        if (request.getMenuItemName() == null || request.getMenuItemName().length() < 1) {
            submitView.hideLoading();
            submitView.setSubmitEnabled(false);
            return;
        }

        // Tags are required only while the view shows the category row.
        if (submitView.isCategoryShown()) {
            if (request.getTags() == null || request.getTags().length < 1) {
                submitView.hideLoading();
                submitView.setSubmitEnabled(false);
                return;
            }
        }

        // Stored before the detection check so retrySave can resend this exact request once
        // detection results arrive.
        pendingRequest = request;

        // Checks pendingRequest, which is now this request: a null vision status or image URL
        // means the detection or upload has not reached this screen yet.
        if (!hasRequiredFields()) {
            submitView.hideLoading();
            submitView.showError("Something went wrong!");
            submitView.showRetry();
            return;
        }

        request.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);
        // City is always set to Seattle, replacing any value the caller set.
        request.setCity("Seattle");

        Disposable disposable = repository.saveImages(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            tokenRetried = false;
            // The request's vision status and the restaurant address shown on screen are attached
            // to the response before the view gets it.
            response.setGoogleVisionStatus(request.getGoogleVisionStatus());
            response.getNewsFeedDetails().setAddress(submitView.getRestaurantAddress());
            submitView.showSaveResult(response);


        }, throwable -> {

            // Errors are told apart by message text: the first "token" error refreshes and resends
            // once the login is ready, the network message disables submit, anything else
            // (a repeated token error too) shows a generic error.
            if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !tokenRetried) {
                tokenRetried = true;
                authRefresher.listener = new SocialLoginManager.LoginListener() {
                    @Override
                    public void onLoginReady() {
                        authRefresher.listener = null;
                        // Goes through saveImages again, so the form checks and the detection
                        // check run again before resending.
                        saveImages(request);
                    }
                };
                // refresh creds
                authRefresher.init();

            } else if (throwable.getMessage() != null && throwable.getMessage().contains("Unable to execute HTTP request")) {

                submitView.hideLoading();
                submitView.setSubmitEnabled(false);
                submitView.showError("Please check your internet connection");

            } else {
                submitView.hideLoading();
                submitView.showError("Something went wrong!");
                submitView.showRetry();

            }


        });

        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        // After dispose the container stays disposed, and RxJava disposes anything added to it
        // later at once, so a save started after this call is cancelled immediately.
        disposables.dispose();
        disposables.clear();
        // Unregistered as well, so a closed post screen gets no later detection results and
        // resends nothing once the login is ready.
        ((PreviewPresenter) preview).deleteObserver(this);
        resultObservable.deleteObserver(this);
        authRefresher.listener = null;
    }

    @Override
    public void update(Observable o, Object arg) {

        Log.d("Post", "imgDTc  Observer updated");

        // The map must hold ImageDetectionResponse values under imgDetection and cloudinary, as
        // PreviewPresenter.notifyResult builds it; a missing entry throws on the calls below.
        if (arg != null) {

            Map result = (Map) arg;
            String visionStatus = ((ImageDetectionResponse) result.get("imgDetection")).getGoogleVisionStatus();
            String url = ((ImageDetectionResponse) result.get("cloudinary")).getImageUrl();

            Log.d("Post", "imgDTc  Observer updated22");

            if (retrying) {

                pendingRequest.setGoogleVisionStatus(visionStatus);
                pendingRequest.setImageUrl(url);

                // Example: a save had no image URL, retrySave asked for new detections, and they
                // arrived here; the filled-in pendingRequest is saved and retrying is cleared.
                saveImages(pendingRequest);
                retrying = false;
            } else {
                // With no retry waiting, the view just receives the status and URL.
                submitView.onImageUploaded(visionStatus,url);
            }
        } else {

            // A null argument during a retry ends it with a generic error; otherwise the view is
            // given null values, meaning no result is available.
            if (retrying) {
                submitView.hideLoading();
                submitView.showError("Something went wrong!");
                retrying = false;
            } else {
                submitView.onImageUploaded(null,null);
            }

        }
    }

    @Override
    public void retrySave() {
        // Repeat calls are ignored while new detection results are awaited; update clears retrying.
        if (!retrying) {
            retrying = true;

            // Missing detection fields mean fresh results are needed: loading shows and
            // resultObservable is asked to refresh, and update finishes the retry.
            if (!hasRequiredFields()) {
                submitView.showLoading();
                resultObservable.refreshDetections();
            } else {
                // The save's own answer ends this retry, so the next one is taken.
                retrying = false;
                saveImages(pendingRequest);
            }
        }
    }

    private boolean hasRequiredFields() {

        // Both values come from detection results; if either one is missing, the request cannot be
        // saved yet.
        if (pendingRequest.getGoogleVisionStatus() == null || pendingRequest.getImageUrl() == null) {

             return false;
        }
         return true;
    }
}
