/*
 * Handles the profile edit screen: saving name, website, bio and picture, and linking, unlinking,
 * showing or hiding Instagram, Twitter and Facebook accounts. Picking an image starts a detection
 * request. onSave sets saveRequested, and the save is sent at once when there is no new image, or
 * else once onDetectionResult sees a finished detection. Requests run on the io scheduler and
 * report on the main thread. A failure whose message mentions "token" calls cognitoManager.init
 * with a listener that repeats the request when the session is ready, and the local UserProfile
 * social info is updated alongside each social request.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaychang.sa.SocialUser;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ImageDetectionResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserProfileData;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileView;
import com.ellaren.cameraeatsfirst.login.model.SaveDataRequest;
import com.ellaren.cameraeatsfirst.login.model.SaveDataResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ProfileEditPresenter implements EditProfilePresenter {
  /**
   * Holds the detection subscriptions so that a new image pick can dispose of pending ones.
   */
  CompositeDisposable disposables = new CompositeDisposable();
  CognitoCachingCredentialsProvider credentialsProvider;
  ApiService service;
  SocialLoginManager cognitoManager;
  ProfileView view;
  ImageDetectionResponse detectionResult;
  private String imagePath;
  /**
   * saveRequested marks a save that was pressed but not yet sent. detectionReady marks a finished
   * detection for the current image. detectionRetried allows one token retry per detection.
   */
  private boolean saveRequested = false;
  private boolean detectionReady = false;
  private boolean detectionRetried = false;
  private CallbackManager callbackManager;
  /**
   * Set by the first image pick and not cleared in this class, so every later save sends the file
   * at imagePath.
   */
  private boolean hasImage = false;
  Context context;

  public ProfileEditPresenter(Context context) {
    ((App) context).getAppComponent().inject(this);
    // The passed context is cast straight to App on the line above, so it must be the application
    // object itself.
    this.context = context;
  }

  @Override
  public void setView(ProfileView view) {
    this.view = view;
  }

  @Override
  public void onImagePicked(String url) {
    // A new pick clears detectionResult and detectionReady so a save cannot send the previous
    // image's detection. The container is then replaced, so later detections are tracked in a
    // fresh one.
    hasImage = true;
    imagePath = url;
    detectionResult = null;
    detectionReady = false;
    detectionRetried = false;
    disposables.dispose();
    this.disposables = new CompositeDisposable();
    Log.v("Preview", "imgDTc  call");
    detectImage();
  }

  @Override
  public void onSave() {
    // A false result from view.hasName() blocks the save with a prompt for the name.
    if (!view.hasName()) {
      view.showError("Please enter your name");
      return;
    }
    // Set before the detection check, so a detection still in progress can finish the save through
    // onDetectionResult.
    saveRequested = true;
    view.showLoading();

    // With a new image, saving waits until image detection has finished.
    if (!hasImage) {
      saveProfile();
    } else {
      // Example: pick an image and press save at once. detectionReady is false, so nothing is
      // sent, and the loading view stays until onDetectionResult calls saveProfile or reports an
      // error.
      if (detectionReady) {
        saveProfile();
      }
    }
  }

  @Override
  public void onInstagramLogin() {
    // Asks only for the "basic" scope. On success socialUser.username is sent as the user name and stored
    // locally as a public account.
    com.jaychang.sa.instagram.SimpleAuth.connectInstagram(Arrays.asList("basic"), new com.jaychang.sa.AuthCallback() {
      @Override
      public void onSuccess(SocialUser socialUser) {
        Log.d("Instagram", "userId:" + socialUser.userId);
        saveSocialLogin("instagram", false, socialUser.username, true);
        view.showLinkState("instagram", true);
        UserProfile.getInstagramInfo().setPrivate(false);
        UserProfile.getInstagramInfo().setUserName(socialUser.username);
      }

      @Override
      public void onError(Throwable throwable) {
        Log.d("Instagram", throwable.getMessage());
      }

      @Override
      public void onCancel() {
        Log.d("Instagram", "Canceled");
      }
    });
  }

  @Override
  public void onTwitterLogin() {
    // Same flow as Instagram but with no scope list; errors and cancels only return.
    com.jaychang.sa.twitter.SimpleAuth.connectTwitter(new com.jaychang.sa.AuthCallback() {
      @Override
      public void onSuccess(SocialUser socialUser) {
        saveSocialLogin("twitter", false, socialUser.username, true);
        view.showLinkState("twitter", true);

        UserProfile.getTwitterInfo().setPrivate(false);
        UserProfile.getTwitterInfo().setUserName(socialUser.username);
      }

      @Override
      public void onError(Throwable throwable) {

      }

      @Override
      public void onCancel() {

      }
    });
  }

  @Override
  public void onFacebookLogin() {
    List<String> permissionNeeds = Arrays.asList("user_birthday", "user_link");
    callbackManager = CallbackManager.Factory.create();
    FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        // The link state is shown before the profile fetch, and that fetch is what saves the
        // account.
        view.showLinkState("facebook", true);
        fetchFacebookProfile();
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onError(FacebookException e) {

      }
    };
    // The view is cast to Activity to start the login, so it must be one. The outcome comes back
    // through onActivityResult into callbackManager.
    LoginManager.getInstance().logInWithReadPermissions((Activity) view, Arrays.asList("public_profile", "email", "user_link"));
    LoginManager.getInstance().registerCallback(callbackManager, callback);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Expects onFacebookLogin to have created callbackManager first.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  private void fetchFacebookProfile() {

    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject object, GraphResponse response) {
        try {
          // Signs out of the Facebook SDK first. The profile link, not an id, becomes the stored
          // user name. Any failure, such as a missing "link" field, is logged and nothing is
          // saved.
          LoginManager.getInstance().logOut();
          String profileLink = object.getString("link");
          Log.d("FbUserProfile++: ", object.toString());
          UserProfile.getFacebookInfo().setPrivate(false);
          UserProfile.getFacebookInfo().setUserName(profileLink);
          saveSocialLogin("facebook", false, profileLink, true);
        } catch (Exception e) {
          Log.d("FbUserProfile++: ", "errorrrrr");
        }
      }
    });
    Bundle parameters = new Bundle();
    // Asks for all these fields, though only "link" is read.
    parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location,link");
    request.setParameters(parameters);
    request.executeAsync();
  }

  @Override
  public void onInstagramLogout() {
    // Unlinking sends a null user name with private visibility, then clears the local account.
    com.jaychang.sa.instagram.SimpleAuth.disconnectInstagram();
    saveSocialLogin("instagram", true, null, false);
    view.showLinkState("instagram", false);
    UserProfile.getInstagramInfo().setPrivate(true);
    UserProfile.getInstagramInfo().setUserName(null);
  }

  @Override
  public void onTwitterLogout() {
    com.jaychang.sa.twitter.SimpleAuth.disconnectTwitter();
    saveSocialLogin("twitter", true, null, false);
    view.showLinkState("twitter", false);
    UserProfile.getTwitterInfo().setPrivate(true);
    UserProfile.getTwitterInfo().setUserName(null);
  }

  @Override
  public void onFacebookLogout() {
    LoginManager.getInstance().logOut();
    saveSocialLogin("facebook", true, null, false);
    view.showLinkState("facebook", false);
    UserProfile.getFacebookInfo().setPrivate(true);
    UserProfile.getFacebookInfo().setUserName(null);
  }

  @Override
  public void toggleFacebook() {
    // Each toggle first flips the local flag and the on-screen state, then sends the same id with
    // the new visibility. A failed request does not revert the local flag.
    if (!UserProfile.getFacebookInfo().isPrivate()) {
      String socialId = UserProfile.getFacebookInfo().getUserName();
      UserProfile.getFacebookInfo().setPrivate(true);
      view.showVisibility("facebook", false);
      saveSocialLogin("facebook", false, socialId, false);
    } else {
      String socialId = UserProfile.getFacebookInfo().getUserName();
      UserProfile.getFacebookInfo().setPrivate(false);
      view.showVisibility("facebook", true);
      saveSocialLogin("facebook", false, socialId, true);

    }
  }

  @Override
  public void toggleInstagram() {
    // Same flip-then-send pattern as toggleFacebook, for Instagram.
    if (!UserProfile.getInstagramInfo().isPrivate()) {
      String socialId = UserProfile.getInstagramInfo().getUserName();
      UserProfile.getInstagramInfo().setPrivate(true);
      view.showVisibility("instagram", false);
      saveSocialLogin("instagram", false, socialId, false);
    } else {
      String socialId = UserProfile.getInstagramInfo().getUserName();
      UserProfile.getInstagramInfo().setPrivate(false);
      view.showVisibility("instagram", true);
      saveSocialLogin("instagram", false, socialId, true);
    }
  }

  @Override
  public void toggleTwitter() {
    // Same flip-then-send pattern as toggleFacebook, for Twitter.
    if (!UserProfile.getTwitterInfo().isPrivate()) {
      String socialId = UserProfile.getTwitterInfo().getUserName();
      UserProfile.getTwitterInfo().setPrivate(true);
      view.showVisibility("twitter", false);
      saveSocialLogin("twitter", false, socialId, false);
    } else {
      String socialId = UserProfile.getTwitterInfo().getUserName();
      UserProfile.getTwitterInfo().setPrivate(false);
      view.showVisibility("twitter", true);
      saveSocialLogin("twitter", false, socialId, true);
    }
  }

  @Override
  public void onDetach() {

  }

  public void saveProfile() {
    // The save asked for is being sent, so a later detection does not save again on its own.
    saveRequested = false;
    // The cached image data is cleared both before the request and again after the response.
    UserProfile.setImageData("");
    UserProfileData profile = view.getUserProfile();
    SaveDataRequest request = new SaveDataRequest();
    SaveDataRequest.EditUserData data = request.createUserData();
    request.setUserData(data);
    data.setFirstName(profile.getName());
    data.setWebsite(profile.getWebsite());
    data.setBio(profile.getBio());
    data.setId(AppUtils.userId == null ? "" : AppUtils.userId);

    // A picked image goes out as base64 jpg data with the detection response and an empty URL.
    // Otherwise the current URL is sent with empty image data.
    if (hasImage) {
      data.setImage(encodeImage(imagePath));
      data.setImageExt("jpg");
      data.setImageUrl("");
      data.setGoogleVisionResponse(detectionResult);
    } else {
      data.setImageUrl(UserProfile.getImageUrl());
      data.setImage("");
    }
    request.setRemovePopupFlag(false);
    request.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);
    request.setAuthenticationProvider("system_user_info");
    service.saveData(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<SaveDataResponse>() {
          @Override
          public void accept(SaveDataResponse response) throws Exception {
            // Only the name waits for a success status; the image URL, website and bio are stored
            // for any response.
            if (response != null) {
              if (response.getStatus().equals("success")) {
                UserProfile.setName(profile.getName());
              }
            }
            UserProfile.setImageData("");
            // A response without data stores an empty image URL.
            UserProfile.setImageUrl(response.getData() != null ? response.getData().getImageUrl() : "");

            UserProfile.setWebsite(profile.getWebsite());
            UserProfile.setBio(profile.getBio());

            // The view ends its loading state in onSaved.
            if (view != null) {
              view.onSaved();
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // An expired token refreshes the Cognito session and retries once it is ready.
            if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
              // A retry listener is installed only when none is pending, so repeated token
              // failures queue one retry. The listener clears itself after re-running saveProfile.
              // It is set before init, which on the Facebook path is ready at once.
              if (cognitoManager.listener == null) {
                cognitoManager.listener = new SocialLoginManager.LoginListener() {
                  @Override
                  public void onLoginReady() {
                    saveProfile();
                    cognitoManager.listener = null;
                  }
                };
              }
              cognitoManager.init();
            } else {
              // Any other failure ends the loading view with an error, and the save is not
              // retried.
              if (view != null) {
                view.showError("Something went wrong");
                view.hideLoading();
              }
            }
          }
        });
  }

  public void detectImage() {
    // The file is read and encoded on the calling thread; only the request itself runs on the io
    // scheduler.
    String data = encodeImage(imagePath);
    ImageDetectionRequest request = new ImageDetectionRequest();
    request.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);
    request.setUser(true);
    request.setImage(data);
    request.setImageExt("jpg");
    request.setFetchVisionResponse(true);
    Disposable disposable =
        service.detectImage(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ImageDetectionResponse>() {
              @Override
              public void accept(ImageDetectionResponse response) throws Exception {
                Log.v("Preview", "imgDTc " + response.getMessage());
                // A success clears the retry flag, so the next detection may again retry once.
                detectionRetried = false;
                detectionResult = response;
                onDetectionResult(0);
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                // A first token error re-initialises Cognito and sends the detection again once
                // the session is ready. Any other failure reports status 1, which shows an error.
                if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !detectionRetried) {
                  detectionRetried = true;
                  // Unlike saveProfile, this replaces any listener already pending.
                  cognitoManager.listener = new SocialLoginManager.LoginListener() {
                    @Override
                    public void onLoginReady() {
                      detectImage();
                      cognitoManager.listener = null;
                    }
                  };
                  cognitoManager.init();
                } else {
                  onDetectionResult(1);
                }
              }
            });
    // Adding the subscription here lets onImagePicked cancel it when another image is picked.
    disposables.add(disposable);
  }

  /**
   * Status 0 means success and any other value shows an error. A success with a null
   * detectionResult changes nothing. An error also ends a save that was waiting for the detection.
   */
  public void onDetectionResult(int status) {
    // Example: save is pressed while detecting. A success with a result sets detectionReady and
    // sends the save, and saveProfile then clears saveRequested.
    if (status == 0) {
      if (detectionResult != null) {
        detectionReady = true;
        if (saveRequested) {
          saveProfile();
        }
      }
    } else {
      // The error shows whether or not a save was waiting, but loading is hidden only for a
      // waiting save.
      view.showError("Something went wrong");
      if (saveRequested) {
        saveRequested = false;
        view.hideLoading();
      }
    }
  }

  private String encodeImage(String path) {
    File imagefile = new File(path);
    // Sized from the file length; a missing file has length 0, so the result is an empty string.
    byte[] bufferEx = new byte[(int) imagefile.length()];
    try {
      BufferedInputStream is = new BufferedInputStream(new FileInputStream(imagefile));
      // One read call fills the buffer. On an IO error the exception is logged and whatever was
      // read is encoded.
      is.read(bufferEx, 0, bufferEx.length);
      is.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Flag 0 is Base64.DEFAULT.
    return Base64.encodeToString(bufferEx, 0);
  }

  /**
   * Sends one social account change: the network name, whether to unlink, the user name and the
   * public flag. loggedHandler is false for every such request.
   */
  private void saveSocialLogin(String socialNetwork, boolean unlink, String username, boolean isPublic) {
    SaveDataRequest request = new SaveDataRequest();
    SaveDataRequest.EditUserData data = request.createUserData();
    request.setUserData(data);
    request.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);
    request.setSocialNetworkHandler(socialNetwork);
    request.setUnlink(unlink);
    request.setLoggedHandler(false);
    data.setUserName(username);
    data.setPublic(isPublic);
    service.saveData(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<SaveDataResponse>() {
          // The response is not read, since the caller has already updated the local state.
          @Override
          public void accept(SaveDataResponse response) throws Exception {

          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // Token failures repeat the call with the same four arguments once the session is
            // ready; as in saveProfile, only one listener is queued.
            if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
              if (cognitoManager.listener == null) {
                cognitoManager.listener = new SocialLoginManager.LoginListener() {
                  @Override
                  public void onLoginReady() {
                    saveSocialLogin(socialNetwork, unlink, username, isPublic);
                    cognitoManager.listener = null;
                  }
                };
              }
              cognitoManager.init();
            } else {
              // These requests show no loading view, so only the error message is shown.
              if (view != null) {
                view.showError("Something went wrong");
              }
            }
          }
        });
  }
}
