/*
 * Gathers what the post screen needs for one captured image: a restaurant list, a detection result
 * that includes the vision response, and an uploaded-image result. The last two both come from
 * detectImage and differ only in the fetchVisionResponse flag. Each response is cached in a field
 * so repeated calls reuse it, and loading flags stop a second request of the same kind while one
 * is in flight. The restaurant fetch opens the post screen through the view with whichever results
 * are cached, and later results reach observers through notifyResult. Token errors start a login
 * refresh through the injected SocialLoginManager and ask again.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ResultHolder;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.PreviewView;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PreviewPresenter extends Observable implements PreviewContract {

    ApiService repository;


    /**
     * A non-null value means that request already succeeded, so the request methods send nothing
     * more; notifyResult needs both of these plus restaurants before it publishes the map.
     */
    ImageDetectionResponse imgDetection,cloudinary;
    FetchRestaurantsResponse restaurants;

    CompositeDisposable disposables = new CompositeDisposable();

    boolean imgDetectionPending ,cloudinaryPending;
    /**
     * True from sending a request until its success or error callback, reset or detach. Besides
     * blocking duplicate sends, notifyResult reads these to tell a failed request (null and not
     * loading) from one still running.
     */
    boolean imgDetectionLoading,cloudinaryLoading;
    /**
     * Set when a request is sent again after a token error; cleared when it succeeds.
     */
    boolean imgDetectionRetried,cloudinaryRetried;

    Context context;

    PreviewView view ;
    CognitoCachingCredentialsProvider credentialsProvider;

    SocialLoginManager authRefresher;

    /**
     * The context is cast to App, so it must be the application object; its component then injects
     * the fields used here without being assigned, such as repository and authRefresher.
     */
    public PreviewPresenter(Context context) {
        this.context = context;
        ((App) context).getAppComponent().inject(this);

    }

    @Override
    public void attachView(PreviewView previewView) {
        this.view = previewView;
    }

    @Override
    public void loadPreview() {
        // fetchRestaurants goes first so the progress indicator shows and, with a cached list, the
        // post screen opens at once; the other two calls return early when their result is cached
        // or still loading.
        fetchRestaurants();
        requestImageDetection();
        requestCloudinaryUpload();
    }

    @Override
    public void detachView() {
        this.view = null;
        this.context = null;

        imgDetection = null;
        cloudinary = null;
        restaurants = null;

        // clear cancels the in-flight detection and upload subscriptions but leaves the container
        // usable for later requests, unlike dispose.
        disposables.clear();
        // The loading flags are reset so the next request is not skipped as already in flight,
        // and a retry still waiting for the login is dropped with the requests.
        imgDetectionLoading = false;
        cloudinaryLoading = false;
        authRefresher.listener = null;
        imgDetectionRetried = false;
        cloudinaryRetried = false;
    }

    /**
     * Unlike detachView, this keeps the view, the context and the cached restaurant list, so the
     * next loadPreview can open the post screen without fetching restaurants again.
     */
    @Override
    public void reset(){
        imgDetection = null;
        cloudinary = null;
        disposables.clear();
        imgDetectionLoading = false;
        cloudinaryLoading = false;
        authRefresher.listener = null;
        imgDetectionRetried = false;
        cloudinaryRetried = false;
    }

    public void requestImageDetection() {
        if (imgDetection == null) {

            if(imgDetectionLoading)
                return;
            imgDetectionLoading = true;
            Log.d("Preview", "imgDTc  Next Click");
            // Reads the captured image file at the path held by ResultHolder and Base64-encodes
            // it; the upload request repeats this work for its own copy.
            String encodedImage = encodeImage(ResultHolder.getResult());

            Log.d("Preview", "imgDTc  Encoded");
            ImageDetectionRequest request = new ImageDetectionRequest();
            request.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);
            request.setUser(false);
            request.setImage(encodedImage);
            request.setImageExt("jpg");
            // true asks detectImage for the vision response; requestCloudinaryUpload sends the
            // same image with false.
            request.setFetchVisionResponse(true);


            // The call runs on an IO thread and both callbacks run on the main thread, so the flag
            // and field updates here and in notifyResult all happen on one thread.
            Disposable disposable = repository.detectImage(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ImageDetectionResponse>() {
                @Override
                public void accept(ImageDetectionResponse response) throws Exception {
                    Log.d("Preview", "imgDTc " + response.getMessage());
                    imgDetectionLoading = false;
                    imgDetectionRetried = false;
                    imgDetection = response;
                    imgDetectionPending = true;
                    notifyResult(0);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    imgDetectionLoading = false;
                    // The failure is published at once as a null notification, even when a token
                    // retry follows. The first token error is retried once the login is ready.
                    notifyResult(1);
                    Log.d("Preview", "imgDTc  googlevision error " + throwable.getMessage());
                    if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !imgDetectionRetried) {
                        imgDetectionRetried = true;
                        retryWhenLoggedIn();
                    }
                }
            });
            disposables.add(disposable);
        }
        else {
            imgDetectionPending = true;
        }
    }

    public void requestCloudinaryUpload() {

        if (cloudinary == null) {

            if(cloudinaryLoading) return;
                cloudinaryLoading = true;
            Log.d("Preview", "imgDTc  Next Click");
            String encodedImage = encodeImage(ResultHolder.getResult());

            Log.d("Preview", "imgDTc  Encoded");
            ImageDetectionRequest request = new ImageDetectionRequest();
            request.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);
            request.setUser(false);
            request.setImage(encodedImage);
            request.setImageExt("jpg");
            request.setFetchVisionResponse(false);


            Disposable disposable = repository.detectImage(request).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<ImageDetectionResponse>() {
                @Override
                public void accept(ImageDetectionResponse response) throws Exception {
                    cloudinaryLoading = false;
                    cloudinaryRetried = false;
                    cloudinary = response;

                    Log.d("Preview", "imgDTc cloudinary " + response.getImageUrl());

                    cloudinaryPending = true;
                    notifyResult(0);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    cloudinaryLoading = false;
                    notifyResult(1);
                    Log.d("Preview", "imgDTc  cloudinaryError " + throwable.getMessage());
                    if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !cloudinaryRetried) {
                        cloudinaryRetried = true;
                        retryWhenLoggedIn();
                    }
                }
            });
            disposables.add(disposable);
        }
        else {
            cloudinaryPending = true;
        }
    }

    public void fetchRestaurants() {

        if (view != null) view.showProgress();

        FetchRestaurantsRequest request = new FetchRestaurantsRequest();
        // The country code is always IN; coordinates are added only when both latitude and
        // longitude are known.
        request.setCountryCode("IN");
        if (AppConstants.latitude != null && AppConstants.longitude != null) {
            request.setLatitude(AppConstants.latitude.toString());
            request.setLongitude(AppConstants.longitude.toString());
        }

        if (restaurants == null) {
            repository.fetchRestaurants(request).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<FetchRestaurantsResponse>() {
                        @Override
                        public void accept(FetchRestaurantsResponse response) throws Exception {
                            restaurants = response;
                            Log.d("Preview", "imgDTc  fetchRestaurants  " + response.getStatus());

                            if (view != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("restaurants", response);
                                // Results already in go along, as on the cached path below; the
                                // post screen's presenter is not registered yet to hear them.
                                if (cloudinary != null) bundle.putSerializable("cloudinary", cloudinary);
                                if (imgDetection != null) bundle.putSerializable("imgDetection", imgDetection);
                                view.openPostActivity(bundle);
                                // Publishes the map if detection and upload both finished before
                                // the restaurant list did; otherwise their own callbacks publish
                                // it later.
                                notifyResult(0);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (view != null) {
                                if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                                    // A token error starts a login refresh and resends at once,
                                    // rather than waiting on the login listener as the other two
                                    // requests do.
                                    authRefresher.init();
                                    fetchRestaurants();
                                } else {
                                    // Any other error clears the progress, shows a generic message
                                    // and re-enables the next action.
                                    view.showError("Something went wrong!");
                                    view.hideProgress();
                                    view.enableNext();
                                }
                            }
                        }
                    });
        }
        else if (view != null) {
            // With a cached list the post screen opens from memory, with no network call and no
            // notifyResult here; the submit presenter's attachView asks for the results instead.
            Bundle bundle = new Bundle();
            bundle.putSerializable("restaurants", restaurants);

            if(cloudinary != null){
                bundle.putSerializable("cloudinary", cloudinary);
            }
            if(imgDetection != null){
                bundle.putSerializable("imgDetection", imgDetection);
            }
            view.openPostActivity(bundle);
        }
    }

    /**
     * Refreshes the login and, once it is ready, asks again for whichever of detection and upload
     * is still missing. Both share the one login listener, so either failure retries both.
     */
    private void retryWhenLoggedIn() {
        authRefresher.listener = new SocialLoginManager.LoginListener() {
            @Override
            public void onLoginReady() {
                // Cleared before asking again so a later login event does not repeat the requests;
                // each request call returns early if its result is already cached or loading.
                authRefresher.listener = null;
                requestImageDetection();
                requestCloudinaryUpload();
            }
        };
        authRefresher.init();
    }

    private String encodeImage(String path) {
        File imagefile = new File(path);
        // The buffer is sized from File.length(), which is cast to int. On a missing file or read
        // error the stack trace is printed and the buffer is encoded as it stands.
        byte[] byte_array = new byte[(int) imagefile.length()];
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imagefile));
            bis.read(byte_array, 0, byte_array.length);
            bis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
       return Base64.encodeToString(byte_array, Base64.DEFAULT);
    }


    /**
     * Status 0 means a result arrived and publishes the map only when all three results are
     * present, or a null argument when a detection or upload has already failed, so that an
     * observer registered after the failure learns of it too; any other status sends a null
     * argument. The map leaves restaurants out.
     */
    void notifyResult(int status){

        Log.d("Preview", "imgDTc  Update called");

        if(status == 0) {

            // Example: detection succeeds first while the upload is still loading; restaurants is
            // set but cloudinary is null and loading, so nothing is sent. When the upload then
            // succeeds, all three are present and the map goes out.
            if(imgDetection != null && cloudinary != null && restaurants != null){

                Map map = new HashMap();
                map.put("imgDetection",imgDetection);
                map.put("cloudinary",cloudinary);

                // setChanged is needed before each notifyObservers, which otherwise sends nothing;
                // the flag is cleared again after sending.
                setChanged();
                notifyObservers(map);
                Log.d("Preview", "imgDTc  observers notified");
            } else if (restaurants != null && (imgDetection == null && !imgDetectionLoading || cloudinary == null && !cloudinaryLoading)) {
                setChanged();
                notifyObservers();
            }
        }
        else {
            setChanged();
            notifyObservers();
        }

    }

}
