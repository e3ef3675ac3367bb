/*
 * Drives the login screen: it restores or starts a Facebook or Google sign-in, turns the provider
 * token into an identity id and a backend authenticate call, and then loads the profile, counts,
 * campaign event and app version into shared holders. start() builds the Google clients and either
 * calls login() or shows the pre-login layout. login() tries Facebook first, then a stored Google
 * account, and both paths end in getCognitoIdAndAuth and callAuth. Google tokens are fetched off
 * the main thread by GoogleTokenTask, which may detour through a consent screen and come back
 * through onActivityResult. setView must be called before start(), and the constructor's context
 * must be the App object, because start() casts both.
 */
package com.ellaren.cameraeatsfirst.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.common.model.TagResponse;
import com.ellaren.cameraeatsfirst.common.model.UserProfile;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FetchFollowersCountRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FetchFollowersCountResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsRequest;
import com.ellaren.cameraeatsfirst.login.model.AuthRequest;
import com.ellaren.cameraeatsfirst.login.model.AuthRequestFb;
import com.ellaren.cameraeatsfirst.login.model.AuthRequestGoogle;
import com.ellaren.cameraeatsfirst.login.model.AuthResponse;
import com.ellaren.cameraeatsfirst.login.model.FetchLatestVersionRequest;
import com.ellaren.cameraeatsfirst.login.model.FetchLatestVersionResponse;
import com.ellaren.cameraeatsfirst.login.model.FetchUserRequest;
import com.ellaren.cameraeatsfirst.login.model.FetchUserResponse;
import com.ellaren.cameraeatsfirst.login.model.GetEventRequest;
import com.ellaren.cameraeatsfirst.login.model.GetEventResponse;
import com.ellaren.cameraeatsfirst.login.model.SaveDataRequest;
import com.ellaren.cameraeatsfirst.login.model.SaveDataResponse;
import com.ellaren.cameraeatsfirst.login.model.UserLogsInfoResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.CognitoLoginStore;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter state is shared between the main-thread callbacks and the listeners below. apiService,
 * credentialsProvider and loginStore are never assigned in this class, so they must be filled by
 * the injection call in start() before any login path runs.
 */
public class LoginPresenter implements LoginContract {
    private static final String TAG = LoginPresenter.class.getCanonicalName();
    ApiService apiService;
    UserProfile userProfile;
    private Context context;
    /**
     * Cast to Activity in start(), loginWithFacebook, signInWithGoogle and GoogleTokenTask, so the
     * view object must also be an Activity.
     */
    LoginView view;
    /**
     * Null until loginWithFacebook runs, which is why onActivityResult checks it before
     * forwarding.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Created in start(). Only the identity-id and authenticate subscriptions are added to it; the
     * other requests in this class are not kept.
     */
    private CompositeDisposable disposables;
    public CognitoCachingCredentialsProvider credentialsProvider;
    public CognitoLoginStore loginStore;
    /**
     * Filled by storeFacebookToken just before login() reads its token for the request.
     */
    AccessToken accessToken;
    private boolean loggedIn;

    /**
     * Set by silent sign-in, by its listener, or by a successful interactive sign-in. A non-null
     * value selects the Google branch in login(), and GoogleTokenTask and setGoogleSession read
     * its account and ID token.
     */
    private GoogleSignInAccount googleAccount;
    private GoogleApiClient googleApiClient;
    /**
     * Replaced by a new instance before every execute(), since an AsyncTask instance can run only
     * once.
     */
    private GoogleTokenTask googleTokenTask;
    /**
     * True from the moment silent sign-in goes asynchronous until its listener's finally block
     * runs.
     */
    private boolean googleSignInPending = false;
    GoogleSignInClient googleSignInClient;
    /**
     * Null until start() runs. saveCampaignEvent and saveAppVersionUpdate skip their work while it
     * is null.
     */
    private App app;

    /**
     * Only stores the context; all setup waits for start(). The context is later cast to App, so
     * it must be the application object and not an Activity.
     */
    public LoginPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void start() {

        ((App) context.getApplicationContext()).getAppComponent().inject(this);
        // Same context cast again; throws ClassCastException unless the constructor was given the
        // App instance.
        app = (App)context;

        // The view is passed as the Activity here, so setView must already have been called.
        com.facebook.FacebookSdk.sdkInitialize((Activity) view);
        // The options ask for an ID token for the web client id in resources and for the email.
        // Both clients are built from them, so the ID token that setGoogleSession and
        // loginWithGoogleToken read comes from this request.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // checkGoogleSilentSignIn and signInWithGoogle use this client; the application context is
        // taken from the view cast to Activity.
        googleSignInClient = GoogleSignIn.getClient(
                    ((Activity)view).
                    getApplicationContext(),
                    gso
                );

        // callAuth and getCognitoIdAndAuth add their subscriptions here, so it must exist before
        // any login path runs.
        disposables = new CompositeDisposable();

        // If the Google check is still pending it reports back later through its listener. Either
        // way, login() does the work.
        if(isAlreadyLoggedIn())
        {
            Log.v("Login==", "already logged in");
            login();
        } else {
            Log.v("Login==", "not logged in");
            // The pre-login layout with the sign-in buttons; nothing more happens until the user
            // picks a provider.
            view.showBeforeLoginLayout();
        }

    }

    @Override
    public void setView(LoginView view) {
        this.view = view;
    }

    @Override
    public void loginWithFacebook() {
        // A new manager on each tap. onActivityResult forwards to whichever manager was created
        // last.
        facebookCallbackManager = CallbackManager.Factory.create();
        FacebookLoginCallback callback = new FacebookLoginCallback();
        // Starts the Facebook login screen with the public_profile and email read permissions. Its
        // result reaches onActivityResult later, so the callback registered on the next line is in
        // place before the result is handled.
        LoginManager.getInstance().logInWithReadPermissions((Activity) view, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(facebookCallbackManager, callback);

    }

    /**
     * Request code 100 is the one signInWithGoogle uses, and 101 the Google consent screen that
     * GoogleTokenTask opens. Other codes go to the Facebook manager only once loginWithFacebook
     * has created it; before that they are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Logs the code of every returned activity result, including codes meant for the Facebook
        // SDK.
        Log.v("req", new Integer(requestCode).toString());

        if (requestCode == 100) {
            // Read for the code-100 result that signInWithGoogle requested.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Status code 8: restart the sign-in setup
            if (result.getStatus().getStatusCode() == 8) {
                start();
            } else {
                handleGoogleSignInResult(result);
            }
        } else if (requestCode == 101) {
            // Access granted: fetch the token again. Refused: the retry button asks again.
            if (resultCode == Activity.RESULT_OK) {
                // A new task is needed because the earlier one has already run; it asks for the
                // token again now that access has been granted.
                googleTokenTask = new GoogleTokenTask();
                googleTokenTask.execute();
            } else {
                view.showLoginRetry();
            }
        } else if (facebookCallbackManager != null) {
            // The Facebook SDK then calls FacebookLoginCallback, whose onSuccess goes on through
            // login().
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * On success the account is stored and login() takes the Google branch, unless a Facebook
     * token exists, since login() checks Facebook first. On failure the view shows a message with
     * null text, and the layout is left unchanged.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            googleAccount = result.getSignInAccount();
            login();
        } else {
            Log.w(TAG, "signInResult:failed");
            view.showMessage(null);
        }
    }

    @Override
    public void resume() {
        login();
    }

    @Override
    public void sendReportedMeal(ReportedMealIdRequest reportedMealIdRequest) {
        // A null user id is sent as an empty string. On a "success" status
        // AppConstants.reportedMealIds is replaced by a new list built from the returned id array;
        // errors are swallowed and the old list stays.
        reportedMealIdRequest.setUserId(AppUtils.userId == null ? "": AppUtils.userId);
        apiService.fetchReportedMeals(reportedMealIdRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reportedMealIdResponse -> {
                            if (reportedMealIdResponse.status.equals("success")) {
                                AppConstants.reportedMealIds = new ArrayList<String>(Arrays.asList(reportedMealIdResponse.getData().getMealIds()));
                            }
                        },

                        e -> {
                        });
    }

    @Override
    public void loadTags() {
        // On success AppConstants.tags is replaced by the response list, cast to ArrayList, and
        // sorted by the tags' natural order, so the tag type must be Comparable. Errors are
        // swallowed and the old list is kept.
        apiService.fetchTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TagResponse>() {
                    @Override
                    public void accept(TagResponse tagResponse) throws Exception {
                        AppConstants.tags = (ArrayList) tagResponse.getTagDetails();
                        Collections.sort(AppConstants.tags);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void onStart() {
        // Only logs; the presenter does no work on start or stop.
        Log.v("Login==", "On start called");
    }

    @Override
    public void onStop() {

    }

    @Override
    public void signInWithGoogle() {
        // The result returns under request code 100, which onActivityResult turns into
        // handleGoogleSignInResult.
        Intent signInIntent = googleSignInClient.getSignInIntent();

        ((Activity) view).startActivityForResult(signInIntent, 100);
    }

    /**
     * Any non-null current Facebook token counts as logged in; nothing else about the token is
     * checked here.
     */
    public boolean isFacebookLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    private void storeFacebookToken() {
        // Caches the token for login() and registers it with loginStore under the Facebook
        // provider key, before getCognitoIdAndAuth runs.
        accessToken = AccessToken.getCurrentAccessToken();
        loginStore.addLogin("graph.facebook.com", accessToken.getToken());
    }

    private boolean isAlreadyLoggedIn() {
        // The || short-circuits, so when a Facebook token exists, Google silent sign-in is never
        // attempted and no Google listener is registered. The result is also kept in loggedIn.
        loggedIn = isFacebookLoggedIn() || checkGoogleSilentSignIn();
        return loggedIn;
    }

    private void setGoogleSession() {
        Log.v("Login==", " onGoogleAccessTokenReceived setting google session");
        Log.v("Login==", " onGoogleAccessTokenReceived id id ");
        // Registers the Google ID token with loginStore under the Google provider key;
        // googleAccount must be non-null here.
        loginStore.addLogin("accounts.google.com", googleAccount.getIdToken());
        Log.v("Login==", " onGoogleAccessTokenReceived AFTER setting google session");
    }

    private void loginWithGoogleToken(String token) {
        Log.v("Login==", " onGoogleAccessTokenReceived ");
        // The provider is named "google"; the access token from GoogleTokenTask may be null if
        // fetching it failed without a consent screen.
        AuthRequestGoogle authRequest = new AuthRequestGoogle();
        authRequest.setAuthenticationProvider("google");
        // The Google login is registered with loginStore before getCognitoIdAndAuth looks up or
        // sends the identity id. The same value also goes into the request as the primary id
        // token.
        setGoogleSession();
        authRequest.setPrimaryIdToken(googleAccount.getIdToken());
        authRequest.setPrimaryAccessToken(token);
        Log.v("Login==", " onGoogleAccessTokenReceived calling getCognito");
        getCognitoIdAndAuth(authRequest);
    }

    /**
     * Picks a provider in fixed order: Facebook token, then stored Google account, then a pending
     * silent sign-in. Progress is shown first in every case. Example: while the silent sign-in
     * listener is still waiting, login() shows progress and then the after-login layout, and the
     * listener finishes the login later.
     */
    private void login() {
        Log.v("Login==", " login() ");
        view.showLoginProgress();
        if (isFacebookLoggedIn()) {
            storeFacebookToken();

            // Facebook path: the provider is "facebook" and the access token from
            // storeFacebookToken goes in as the primary token.
            AuthRequestFb authRequest = new AuthRequestFb();
            authRequest.setAuthenticationProvider("facebook");
            authRequest.setPrimaryAccessToken(accessToken.getToken());
            getCognitoIdAndAuth(authRequest);
        } else if (googleAccount != null) {
            Log.v("Login==", " google logged in login() ");
            // Google path: the OAuth token is fetched in the background, and onTokenReceived
            // continues to loginWithGoogleToken or to the consent screen.
            googleTokenTask = new GoogleTokenTask();
            googleTokenTask.execute();
        } else if (googleSignInPending) {
            Log.v("Login==", " login() else condition ");
            view.showAfterLoginLayout();
        }
    }

    /**
     * When the account is available right away, it is stored and login(), called from start(),
     * picks it up. Otherwise the listener finishes the login itself by starting GoogleTokenTask,
     * without going through login().
     */
    private boolean checkGoogleSilentSignIn() {
        final boolean success[] = {false, true};
        // silentSignIn returns a Task that may already be complete when a cached sign-in is
        // available, or may still be running.
        Task<GoogleSignInAccount> googleTask = googleSignInClient.silentSignIn();
        // isSuccessful is false both for a task still running and for one that has already failed,
        // so both cases take the listener path below.
        if (googleTask.isSuccessful()) {
            googleAccount = googleTask.getResult();
            return true;
        } else {
            // The pending flag lets login(), for example from resume(), hide progress while the
            // task runs. The finally block clears it whatever the outcome.
            googleSignInPending = true;
            // The after-login layout is shown while the result is unknown; the listener switches
            // back to the pre-login layout if silent sign-in fails.
            view.showAfterLoginLayout();
            googleTask.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        // getResult throws ApiException when silent sign-in failed, for example
                        // when there is no earlier Google sign-in to reuse.
                        googleAccount = task.getResult(ApiException.class);
                        // The token fetch starts here directly, because login() has already run by
                        // the time this listener fires.
                        googleTokenTask = new GoogleTokenTask();
                        googleTokenTask.execute();
                        success[1] = true;
                    } catch (ApiException apiException) {
                        success[1] = false;
                        Log.v("Login==", " google login task not logged in result ");
                        // Silent sign-in failed, so the user is offered the sign-in buttons again.
                        view.showBeforeLoginLayout();

                    } catch (Throwable t) {
                        // Any other Throwable is only printed, and the current layout stays as it
                        // is.
                        t.printStackTrace();
                    } finally {
                        success[0] = true;
                        googleSignInPending = false;
                    }

                }
            });
        }

        return true;
    }

    /**
     * Sends the prepared request to the backend. On success it stores the identity id, records
     * sign-up or sign-in analytics, tells the view, and then starts fetchUser and
     * checkLatestVersion, which run independently of each other. On failure it records an
     * auth_fail event and offers a retry.
     */
    private void callAuth(AuthRequest authRequest) {
        Disposable disposable = apiService.authenticate(authRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AuthResponse>() {
                    @Override
                    public void accept(AuthResponse authResponse) throws Exception {
                        Log.v("Login==", " login() success in callAuth ");
                        // Must be set before fetchUser below, which reads AppUtils.userId for its
                        // request.
                        AppUtils.userId = authResponse.getIdentityId();
                        // Compared ignoring case, so "true" and "TRUE" both count as a new user; a
                        // new user gets two events and a returning user gets one.
                        if (authResponse.getNewUser().equalsIgnoreCase("true")) {
                            AppUtils.recordTimedEvent("_userauth.sign_up");
                            AppUtils.recordTimedEvent("NewUserLoggedIn");
                        } else {
                            AppUtils.recordTimedEvent("_userauth.sign_in");
                        }
                        view.onLoginSuccess();
                        fetchUser();
                        checkLatestVersion();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        AppUtils.recordTimedEvent("_userauth.auth_fail");
                        view.showLoginRetry();
                    }
                });
        // Kept so the subscription is held by the presenter's disposable container.
        disposables.add(disposable);

    }

    /**
     * The identity id comes from the credentials provider's cache when present; otherwise it is
     * fetched from the backend first. In both cases callAuth runs only after the request carries
     * the id, and a failed fetch shows the retry option instead.
     */
    private void getCognitoIdAndAuth(AuthRequest request) {
        Log.v("Login==", " getCognitoId ");
        view.showLoginProgress();
        if (credentialsProvider.getCachedIdentityId() == null) {
            Log.v("cognitoId++ ","is null");

            Disposable getCognitoIdObserver = apiService.fetchIdentityId()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            request.setIdentityId(s);
                            Log.v("cognitoId++ ",s);

                            Log.v("Login==", " getCognitoId success");
                            callAuth(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Log.v("Login==", " getCognitoId failure");
                            e.printStackTrace();
                            view.showLoginRetry();
                        }
                    });

            disposables.add(getCognitoIdObserver);

        } else {
            // Cached id path: no network call is needed before authenticating.
            request.setIdentityId(credentialsProvider.getCachedIdentityId());
            callAuth(request);
        }
    }

    /**
     * Uses the identity id that callAuth stored, or an empty string when it is null. A "success"
     * status saves the profile; errors are swallowed.
     */
    private void fetchUser() {
        FetchUserRequest fetchUserRequest = new FetchUserRequest();
        fetchUserRequest.setIdentityId(AppUtils
                .userId == null ? "" : AppUtils.userId);
        apiService.fetchUser(fetchUserRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchUserResponse>() {
                    @Override
                    public void accept(FetchUserResponse fetchUserResponse) throws Exception {
                        if (fetchUserResponse.getStatus().equals("success")) {
                            saveUserProfile(fetchUserResponse);
                        }

                        // A null insider flag is what triggers the campaign event lookup; a
                        // response without data triggers nothing.
                        if (fetchUserResponse.getData() != null && fetchUserResponse.getData().getInsiderAccepted() == null) {
                            fetchCampaignEvent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private void fetchCampaignEvent() {
        // Looks up the event named "insider". It is saved only when the server reports it active,
        // and errors are swallowed.
        GetEventRequest getEventRequest = new GetEventRequest();
        getEventRequest.setEventName("insider");
        apiService.fetchEvent(getEventRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetEventResponse>() {
                       @Override
                       public void accept(GetEventResponse eventResponse) throws Exception {
                           if (eventResponse.getData().isActive()) {
                               saveCampaignEvent(eventResponse.getData());
                           }
                       }
                   }, new Consumer<Throwable>() {
                       @Override
                       public void accept(Throwable throwable) throws Exception {

                       }
                   }

                );
    }

    /**
     * Sets the data first and then the type before notifyChanged, so listeners see both values.
     * Does nothing until start() has set app.
     */
    private void saveCampaignEvent(GetEventResponse.Data data) {
        if (app != null) {
            app.getAppUtils().setEventData(data);
            app.getAppUtils().setEventType("campaign_event");
            app.getAppUtils().notifyChanged();
        }
    }

    /**
     * Asks the backend for the latest app version and compares it with the installed versionName.
     * An update notice is saved only when the installed version sorts lower, and errors are
     * swallowed.
     */
    private void checkLatestVersion() {
        FetchLatestVersionRequest fetchLatestVersionRequest = new FetchLatestVersionRequest();
        fetchLatestVersionRequest.setBuild("abc");
        apiService.fetchLatestVersion(fetchLatestVersionRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchLatestVersionResponse>() {
                    @Override
                    public void accept(FetchLatestVersionResponse fetchLatestVersionResponse) throws Exception {
                        if(fetchLatestVersionResponse != null && fetchLatestVersionResponse.getStatus().equals("success")) {
                            fetchLatestVersionResponse.getAppDetails().setForceUpdate(false);
                            // A plain String comparison. Example: installed "1.2.0" against latest
                            // "1.3.0" compares '2' with '3', gives a negative result and saves the
                            // update; equal strings give 0 and save nothing.
                            if(getInstalledVersion()
                                    .compareTo(
                                            fetchLatestVersionResponse.getAppDetails().getVersion()
                                    ) < 0) {

                                saveAppVersionUpdate(fetchLatestVersionResponse.getAppDetails());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Passes on the force-update flag and marks the event type as an app version update, then
     * notifies listeners. Skipped until start() has set app.
     */
    private void saveAppVersionUpdate(FetchLatestVersionResponse.AppDetail appDetail) {
        if(app != null) {
            app.getAppUtils().setForceUpdate(appDetail.getForceUpdate());
            app.getAppUtils().setEventType("app_version_update");
            app.getAppUtils().notifyChanged();
        }
    }

    /**
     * Returns the installed versionName. When package info cannot be read, it returns "9999999",
     * which sorts above versions such as "2.0" ('9' > '2'), so checkLatestVersion then saves no
     * update.
     */
    private String getInstalledVersion() {
        String version = "9999999";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pInfo != null) {
            version = pInfo.versionName.toString();
        }

        return version;
    }

    /**
     * Two cases. When the server already has system user info, that info and any Twitter,
     * Instagram or Facebook handles are copied into the shared profile holder and the user's
     * counts are fetched. Otherwise the user is registered from Google data, or from Facebook data
     * when there is no Google data, with Google checked first.
     */
    private void saveUserProfile(FetchUserResponse authResponse) {
        if(authResponse.getData().getSystemUserInfo() != null) {
            FetchUserResponse.Data.SystemUserInfo systemUserInfo = authResponse.getData().getSystemUserInfo();
            com.ellaren.cameraeatsfirst.utils.UserProfile.setFirstName(systemUserInfo.getFirstName());
            com.ellaren.cameraeatsfirst.utils.UserProfile.setLastName(systemUserInfo.getLastName());
            com.ellaren.cameraeatsfirst.utils.UserProfile.setImageUrl(systemUserInfo.getImageUrl());
            com.ellaren.cameraeatsfirst.utils.UserProfile.setPhone(systemUserInfo.getPhone());
            com.ellaren.cameraeatsfirst.utils.UserProfile.setBio(systemUserInfo.getBio());
            com.ellaren.cameraeatsfirst.utils.UserProfile.setWebsite(systemUserInfo.getWebsite());

            // Each social network present in the response copies its private flag and user name;
            // absent networks leave the holder's earlier values.
            if(authResponse.getData().getTwitter() != null) {
                boolean privateFlag = authResponse.getData().getTwitter().isPrivate();
                String userName = authResponse.getData().getTwitter().getUserName();

                com.ellaren.cameraeatsfirst.utils.UserProfile.getTwitterInfo().setPrivate(privateFlag);
                com.ellaren.cameraeatsfirst.utils.UserProfile.getTwitterInfo().setUserName(userName);
            }

            if(authResponse.getData().getInstagram() != null) {
                boolean privateFlag = authResponse.getData().getInstagram().isPrivate();
                String userName = authResponse.getData().getInstagram().getUserName();

                com.ellaren.cameraeatsfirst.utils.UserProfile.getInstagramInfo().setPrivate(privateFlag);
                com.ellaren.cameraeatsfirst.utils.UserProfile.getInstagramInfo().setUserName(userName);
            }

            if(authResponse.getData().getFacebook() != null) {
                boolean privateFlag = authResponse.getData().getFacebook().isPrivate();
                String userName = authResponse.getData().getFacebook().getUserName();

                com.ellaren.cameraeatsfirst.utils.UserProfile.getFacebookInfo().setPrivate(privateFlag);
                com.ellaren.cameraeatsfirst.utils.UserProfile.getFacebookInfo().setUserName(userName);
            }

            ((App)context).getAppHelpers().notifyChanged();

            // Counts are loaded only for users who already have system user info, not right after
            // registration.
            fetchUserLogs();

        } else {
            //register the user
            SaveDataRequest saveDataRequest = new SaveDataRequest();
            // The user data object comes from the request itself and is attached with setUserData
            // before sending.
            SaveDataRequest.EditUserData editUserData = saveDataRequest.createUserData();
            // Registration is sent under the provider name "system_user_info", with an empty
            // identity id when AppUtils.userId is null.
            saveDataRequest.setAuthenticationProvider("system_user_info");
            saveDataRequest.setIdentityId(AppUtils
                    .userId == null ? "" : AppUtils.userId);
            saveDataRequest.setRemovePopupFlag(false);
           if(authResponse.getData().getGoogle() != null) {
               FetchUserResponse.Data.GoogleInfo googleInfo = authResponse.getData().getGoogle();
               // A null Google email is sent as an empty string, while the other fields are copied
               // as they are.
               editUserData.setEmail(googleInfo.getEmail() != null ? googleInfo.getEmail() : "");
               editUserData.setFirstName(googleInfo.getFirstName());
               editUserData.setId(googleInfo.getId());
               editUserData.setGender(googleInfo.getGender());
               editUserData.setLastName(googleInfo.getLastName());
               editUserData.setImageUrl(googleInfo.getImageUrl());

               com.ellaren.cameraeatsfirst.utils.UserProfile.setFirstName(googleInfo.getFirstName());
               com.ellaren.cameraeatsfirst.utils.UserProfile.setLastName(googleInfo.getLastName());
               com.ellaren.cameraeatsfirst.utils.UserProfile.setImageUrl(googleInfo.getImageUrl());
               ((App)context).getAppHelpers().notifyChanged();
           } else if(authResponse.getData().getFacebook() != null) {
               FetchUserResponse.Data.FacebookInfo facebookInfo = authResponse.getData().getFacebook();

               editUserData.setEmail(facebookInfo.getEmail() != null ? facebookInfo.getEmail() : "");
               editUserData.setFirstName(facebookInfo.getFirstName());
               editUserData.setId(facebookInfo.getId());
               editUserData.setLastName(facebookInfo.getLastName());
               URL url = null;
               try {
                   // The profile picture address is built from the Facebook user id with the large
                   // picture type, and the same address is used for the request and the shared
                   // profile.
                   url = new URL(
                           "https://graph.facebook.com/" + facebookInfo.getId()+ "/picture?type=large"
                   );
               } catch (MalformedURLException e) {
                   e.printStackTrace();
               }

               editUserData.setImageUrl(url.toString());

               com.ellaren.cameraeatsfirst.utils.UserProfile.setFirstName(facebookInfo.getFirstName());
               com.ellaren.cameraeatsfirst.utils.UserProfile.setLastName(facebookInfo.getLastName());
               com.ellaren.cameraeatsfirst.utils.UserProfile.setImageUrl(url.toString());
               ((App)context).getAppHelpers().notifyChanged();
           }

           // The user data is attached whether or not one of the branches above filled it.
           saveDataRequest.setUserData(editUserData);
           // The server result is only logged, and failures are ignored.
           apiService.saveData(saveDataRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<SaveDataResponse>() {
                        @Override
                        public void accept(SaveDataResponse saveDataResponse) throws Exception {
                            Log.v("Login", "user saved");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                        }
                    });
        }
    }

    /**
     * Sends two independent requests for the same user id: one for the post count and one for
     * follower and following counts. Each success writes its numbers into the shared profile, sets
     * the "user_logs_info" text and notifies listeners, so the two updates can arrive in either
     * order.
     */
    private void fetchUserLogs() {
        UserLogsRequest userLogsRequest = new UserLogsRequest();
        userLogsRequest.setCognitoUserId(AppUtils
                .userId == null ? "" : AppUtils.userId);


        userLogsRequest.setUserId(AppUtils
                .userId == null ? "" : AppUtils.userId);

        // Asks the server to include the post count in the logs response.
        userLogsRequest.setPostCount(true);

        apiService.fetchUserLogsInfo(userLogsRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserLogsInfoResponse>() {
                    @Override
                    public void accept(UserLogsInfoResponse userLogsInfoResponse) throws Exception {
                        // Reads getData() without a null check, so a response without data ends in
                        // the consumer's exception path.
                        com.ellaren.cameraeatsfirst.utils.UserProfile.setPostCount(userLogsInfoResponse.getData().getPostCount());
                        ((App)context).getAppHelpers().setText("user_logs_info");
                        ((App)context).getAppHelpers().notifyChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });


        FetchFollowersCountRequest fetchFollowersCountRequest = new FetchFollowersCountRequest();
        // Both ids are the logged-in user, so the counts returned are the user's own.
        fetchFollowersCountRequest.setFetchCount(true);
        fetchFollowersCountRequest.setLoginUserId(AppUtils
                .userId == null ? "" : AppUtils.userId);

        fetchFollowersCountRequest.setProfileUserId(AppUtils
                .userId == null ? "" : AppUtils.userId);

        //follow and following request and update count in user profile
        apiService.fetchFollowersCount(fetchFollowersCountRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchFollowersCountResponse>() {
                    @Override
                    public void accept(FetchFollowersCountResponse fetchFollowersCountResponse) throws Exception {
                        com.ellaren.cameraeatsfirst.utils.UserProfile.setFollowerCount(fetchFollowersCountResponse.getData().getFollowersCount());
                        com.ellaren.cameraeatsfirst.utils.UserProfile.setFollowingCount(fetchFollowersCountResponse.getData().getFollowingCount());
                        ((App)context).getAppHelpers().setText("user_logs_info");
                        ((App)context).getAppHelpers().notifyChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Runs the blocking Google token call in doInBackground, off the main thread, and hands the
     * result to onTokenReceived in onPostExecute on the main thread. Each instance runs once, so
     * callers create a new one each time.
     */
    private class GoogleTokenTask extends AsyncTask<Void, Void, String> {

        /**
         * Set only when fetchToken catches a UserRecoverableAuthException; a new task starts with
         * it null.
         */
        private Intent consentIntent;

        @Override
        protected String doInBackground(Void[] params) {
            return fetchToken(params);
        }

        @Override
        protected void onPostExecute(String token) {
            onTokenReceived(token);
        }

        protected String fetchToken(Void... params) {

            try {
                // Requests an OAuth access token with the userinfo profile scope for the stored
                // Google account; googleAccount must be non-null.
                return GoogleAuthUtil.getToken(context, googleAccount.getAccount(), "oauth2:" + "https://www.googleapis.com/auth/userinfo.profile");
            } catch (IOException e) {
                // Network failure: the exception is logged and the method falls through to return
                // null.
                Log.e(TAG, e.toString());
            } catch (UserRecoverableAuthException e) {
                Log.e(TAG, e.toString());
                // The user is asked to grant access under request code 101, from the main thread
                // in onTokenReceived. This attempt returns null.
                consentIntent = e.getIntent();
            } catch (GoogleAuthException e) {
                // Non-recoverable Google auth failure: logged, and null is returned with no
                // consent screen.
                Log.e(TAG, e.toString());
            }
            return null;
        }

        /**
         * When access must be granted first, the consent screen opens and onActivityResult goes
         * on. token is null after any other failure in fetchToken, and the login still continues
         * with it.
         */
        protected void onTokenReceived(String token) {
            // The login pauses here; the code-101 result in onActivityResult either starts a new
            // task or shows retry.
            if (consentIntent != null) {
                ((Activity) view).startActivityForResult(consentIntent, 101);
                return;
            }
            loginWithGoogleToken(token);
        }
    }

    /**
     * A raw FacebookCallback, so onSuccess receives a plain Object. It ignores that object, and
     * login() reads the current token from the SDK instead.
     */
    class FacebookLoginCallback implements FacebookCallback {

        @Override
        public void onSuccess(Object o) {
            view.showLoginProgress();
            login();
        }

        /**
         * Cancelling the Facebook dialog leaves the screen as it is, with no message or event.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            // Records a failure event and shows the SDK's error message to the user.
            AppUtils.recordTimedEvent("facebookLoginFailure");

            view.showLoginError(error.getMessage());
        }
    }

}
