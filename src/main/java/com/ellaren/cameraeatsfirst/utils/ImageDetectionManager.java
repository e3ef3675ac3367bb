/*
 * Sends the latest captured image, whose path comes from ResultHolder.getResult(), to the
 * detection endpoint twice: once asking for a vision response and once without. Observers are told
 * once both answers are in. It also refreshes the signed-in user's post, follower and following
 * counts. Each detection path keeps a stored result, an in-flight flag, a one-time retry flag and
 * a pending flag; once a result is stored, later calls set pending and send nothing. Successes
 * call onDetectionUpdate(0), which notifies with a map of both results only when both exist; each
 * failure calls onDetectionUpdate(1), which notifies with no argument.
 */
package com.ellaren.cameraeatsfirst.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ResultHolder;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FetchFollowersCountRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FetchFollowersCountResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsRequest;
import com.ellaren.cameraeatsfirst.login.model.UserLogsInfoResponse;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class ImageDetectionManager extends Observable {

    ApiService apiService;
    CognitoCachingCredentialsProvider credentialsProvider;
    SocialLoginManager cognitoHelper;

    /**
     * Null until the first success and never cleared in this class, so each path sends a request
     * only until it has succeeded once.
     */
    ImageDetectionResponse visionResult;
    ImageDetectionResponse cloudinaryResult;
    /**
     * Set on success and again on each later request once a result exists; nothing here resets
     * them.
     */
    boolean visionPending;
    boolean cloudinaryPending;
    /**
     * Set before a request is sent and cleared in both callbacks, so a second call while one is
     * pending returns without sending.
     */
    boolean visionInFlight;
    boolean cloudinaryInFlight;
    /**
     * Allows one retry after a "token" error; cleared again on success or on a failure that is not
     * retried.
     */
    boolean visionRetried;
    boolean cloudinaryRetried;

    CompositeDisposable disposables = new CompositeDisposable();
    Context context;

    /**
     * The inject call must come first, because apiService and cognitoHelper are not assigned
     * anywhere else in this class. The stored context is cast straight to App in fetchUserData, so
     * that method needs the App object itself.
     */
    public ImageDetectionManager(Context context) {
        ((App) context.getApplicationContext()).getAppComponent().inject(this);
        this.context = context;
    }

    /**
     * Each path reads and encodes the image file on its own, so the file is encoded twice.
     */
    public void refreshDetections() {

        requestCloudinaryDetection();
        requestVisionDetection();

    }

    private void requestVisionDetection() {

        if (visionResult == null) {

            if (visionInFlight)
                return;

            visionInFlight = true;

            Log.d("Preview", "imgDTc  Next Click");
            // The file is read and encoded on the calling thread, because subscribeOn only moves
            // the network call.
            String encodedImage = encodeImage(ResultHolder.getResult());
            Log.d("Preview", "imgDTc  Encoded");
            ImageDetectionRequest requestBody = new ImageDetectionRequest();
            requestBody.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);
            requestBody.setUser(false);
            requestBody.setImage(encodedImage);
            requestBody.setImageExt("jpg");
            requestBody.setFetchVisionResponse(true);

            Disposable disposable = apiService.detectImage(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ImageDetectionResponse>() {
                        @Override
                        public void accept(ImageDetectionResponse imageDetectionResponse) throws Exception {
                            Log.d("Preview", "imgDTc " + imageDetectionResponse.getMessage());
                            visionInFlight = false;
                            visionRetried = false;
                            visionResult = imageDetectionResponse;
                            visionPending = true;
                            // Notifies observers only if the other path's result is already
                            // stored.
                            onDetectionUpdate(0);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            visionInFlight = false;
                            // Observers get the failure signal before the retry is decided, so a
                            // failure notice can be followed by a success from the retry.
                            onDetectionUpdate(1);
                            Log.d("Preview", "imgDTc  googlevision error " + throwable.getMessage());
                            // Only errors whose message mentions "token" are retried, once, after
                            // re-initialising the login helper first.
                            if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !visionRetried) {
                                // visionInFlight was cleared above, so the recursive call gets
                                // past its guard. Trace: first "token" error, retry with the flag
                                // set; a second "token" error takes the else branch, clears the
                                // flag and stops.
                                visionRetried = true;
                                cognitoHelper.init();
                                requestVisionDetection();
                            } else {
                                visionRetried = false;
                            }
                        }
                    });

            disposables.add(disposable);
        } else {
            visionPending = true;
        }

    }

    private void requestCloudinaryDetection() {
        if (cloudinaryResult == null) {
            if (cloudinaryInFlight)
                return;

            cloudinaryInFlight = true;

            Log.d("Preview", "imgDTc  Next Click");
            String encodedImage = encodeImage(ResultHolder.getResult());
            Log.d("Preview", "imgDTc  Encoded");
            ImageDetectionRequest requestBody = new ImageDetectionRequest();
            requestBody.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);
            requestBody.setUser(false);
            requestBody.setImage(encodedImage);
            requestBody.setImageExt("jpg");
            // Identical to the vision request except that no vision response is asked for.
            requestBody.setFetchVisionResponse(false);

            Disposable disposable = apiService.detectImage(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ImageDetectionResponse>() {
                        @Override
                        public void accept(ImageDetectionResponse imageDetectionResponse) throws Exception {
                            cloudinaryInFlight = false;
                            cloudinaryRetried = false;
                            cloudinaryResult = imageDetectionResponse;
                            Log.d("Preview", "imgDTc cloudinary " + imageDetectionResponse.getImageUrl());
                            cloudinaryPending = true;
                            onDetectionUpdate(0);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            cloudinaryInFlight = false;
                            onDetectionUpdate(1);
                            Log.d("Preview", "imgDTc  cloudinaryError " + throwable.getMessage());
                            // As on the vision path, a "token" error is retried once after
                            // re-initialising the login helper.
                            if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !cloudinaryRetried) {
                                cloudinaryRetried = true;
                                cognitoHelper.init();
                                requestCloudinaryDetection();
                            } else {
                                cloudinaryRetried = false;
                            }
                        }
                    });

            disposables.add(disposable);

        } else {
            cloudinaryPending = true;
        }
    }

    /**
     * Reads the whole file in one read call and returns it as Base64. The DEFAULT flag breaks the
     * output into lines. A missing file has length 0, so the result is an empty string.
     */
    private String encodeImage(String path) {

        String encodedImage = "";
        File imgFile = new File(path);
        byte[] encoded = new byte[(int) imgFile.length()];

        BufferedInputStream imageInFile = null;
        try {
            imageInFile = new BufferedInputStream(new FileInputStream(imgFile));
            imageInFile.read(encoded, 0, encoded.length);
            imageInFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // convert image to base64 String
        encodedImage = Base64.encodeToString(encoded, Base64.DEFAULT);
        return encodedImage;
    }

    void onDetectionUpdate(int val) {
        Log.d("Preview", "imgDTc  Update called");
        // 0 marks a success, any other value a failure.
        if (val == 0) {
            if (visionResult != null && cloudinaryResult != null) {
                Map<String, ImageDetectionResponse> resultMap = new HashMap<>();
                // The vision result goes under "imgDetection" and the other result under
                // "cloudinary"; observers read them by these keys.
                resultMap.put("imgDetection", visionResult);
                resultMap.put("cloudinary", cloudinaryResult);
                // Observable.notifyObservers does nothing unless setChanged was called first.
                setChanged();
                notifyObservers(resultMap);
                Log.d("Preview", "imgDTc  observers notified");
            }
        } else {
            setChanged();
            notifyObservers();
        }
    }

    public void refreshUserData()
    {
        fetchUserData();
    }

    /**
     * Sends two independent requests. Each success stores its counts in UserProfile, sets the text
     * "user_logs_info" on the app helpers and notifies, so observers may be told twice. Errors are
     * ignored, and the stored counts are then left as they were.
     */
    private void fetchUserData()
    {
        //Fetch List of logs
        //Fetch Follower count, Following Count
        UserLogsRequest requestBody = new UserLogsRequest();

        // The same id fills both the login user id and the user id.
        requestBody.setCognitoUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        requestBody.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        requestBody.setPostCount(true);
        apiService.fetchUserLogsInfo(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserLogsInfoResponse>() {
                    @Override
                    public void accept(UserLogsInfoResponse userLogsInfoResponse) throws Exception {
                        UserProfile.setPostCount(userLogsInfoResponse.getData().getPostCount());
                        ((App) context).getAppHelpers().setText("user_logs_info");
                        ((App) context).getAppHelpers().notifyChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });

        FetchFollowersCountRequest followersCountRequest = new FetchFollowersCountRequest();

        followersCountRequest.setFetchCount(true);
        followersCountRequest.setLoginUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        // Viewer and profile are the same user, so the counts returned are those of the user's own
        // profile.
        followersCountRequest.setProfileUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        apiService.fetchFollowersCount(followersCountRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchFollowersCountResponse>() {
                    @Override
                    public void accept(FetchFollowersCountResponse fetchFollowersCountResponse) throws Exception {
                        UserProfile.setFollowerCount(fetchFollowersCountResponse.getData().getFollowersCount());
                        UserProfile.setFollowingCount(fetchFollowersCountResponse.getData().getFollowingCount());
                        ((App) context).getAppHelpers().setText("user_logs_info");
                        ((App) context).getAppHelpers().notifyChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
