/*
 * Wires the app's objects together and fills the fields of screens, presenters and services. The
 * Builder requires an AppModule and supplies default PresenterModule, AwsModule and ApiModule
 * instances, then the constructor runs initialize once to chain the module factories into
 * providers. Most shared services (application, Cognito credentials, Lambda invoker and client,
 * ApiService, image detection manager, sync manager, login store, user profile and preview
 * contract) are wrapped in DoubleCheck, so each is built lazily on its first get() and the same
 * object is returned afterwards. Each public inject overload forwards to a private injectX helper,
 * which reads those providers and hands the values to that type's injector setters. Login, camera
 * and feed presenters and SocialLoginManager are not cached here; each use calls the module again.
 */
package com.ellaren.cameraeatsfirst.di;

import static dagger.internal.Preconditions.checkNotNull;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.ellaren.cameraeatsfirst.api.LambdaApi;
import com.ellaren.cameraeatsfirst.common.model.UserProfile;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportSubmitterImpl;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportSubmitterImplInjector;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivityInjector;
import com.ellaren.cameraeatsfirst.dashboard.DashboardPresenter;
import com.ellaren.cameraeatsfirst.dashboard.DashboardPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.CameraContract;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewContract;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewPresenter;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.SubmitPresenter;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.SubmitPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivityInjector;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.PreviewActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.PreviewActivityInjector;
import com.ellaren.cameraeatsfirst.dashboard.common.CommonReviewPresenter;
import com.ellaren.cameraeatsfirst.dashboard.common.CommonReviewPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapterInjector;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.FeedPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.FeedPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.PresenterBindings;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ReactorListPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ReactorListPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.RestaurantPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.RestaurantPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ReviewPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedFragment;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedFragmentInjector;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.repository.SearchRepositoryImpl;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.repository.SearchRepositoryImplInjector;
import com.ellaren.cameraeatsfirst.dashboard.notification.interactor.NotificationInteractorImpl;
import com.ellaren.cameraeatsfirst.dashboard.notification.interactor.NotificationInteractorImplInjector;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationFragment;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationFragmentInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.ProfileFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ProfileFragmentInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.EditPostPresenterImpl;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.EditPostPresenterImplInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.FollowerListPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.FollowerListPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileEditPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileEditPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileItem;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileItemMembersInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileLogsPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileLogsPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.LogoutPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.LogoutPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.FollowUnfollowListFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.FollowUnfollowListFragmentInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyPostsFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyPostsInjector;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileInjector;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.NearbyPresenter;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.NearbyPresenterInjector;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.SearchPresenter;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.SearchPresenterInjector;
import com.ellaren.cameraeatsfirst.login.LoginActivity;
import com.ellaren.cameraeatsfirst.login.LoginActivityInjector;
import com.ellaren.cameraeatsfirst.login.LoginContract;
import com.ellaren.cameraeatsfirst.login.LoginPresenter;
import com.ellaren.cameraeatsfirst.login.LoginPresenterInjector;
import com.ellaren.cameraeatsfirst.push_notification.MyFirebaseInstanceIDService;
import com.ellaren.cameraeatsfirst.push_notification.ServiceDependencyInjector;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManagerInjector;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManagerInjector;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Provider fields are assigned only inside initialize and never reassigned, so one component holds
 * one copy of each DoubleCheck-wrapped object; a second component built from another Builder would
 * create its own separate set.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Kept as a field because loginContract, profilePresenter, cameraContract and the preview
   * contract factory all call into this module rather than into a cached provider.
   */
  private PresenterModule presenterModule;

  /**
   * Read only by socialLoginManager() at injection time, which is why it can be assigned near the
   * end of initialize without breaking the earlier provider setup.
   */
  private AwsModule awsModule;

  /**
   * Root of most of the other providers; it must be assigned first in initialize because later
   * factories receive this Provider reference at creation time and would otherwise receive null.
   */
  private Provider<Application> applicationProvider;

  /**
   * A single cached Cognito credentials object; 28 of the 34 inject helpers receive it directly,
   * and the Lambda invoker, ApiService, sync manager and login store providers are built on top of
   * it.
   */
  private Provider<CognitoCachingCredentialsProvider> credentialsProvider;

  /**
   * Built from the application and credentials; apiClientProvider is its only consumer here.
   */
  private Provider<LambdaInvokerFactory> lambdaInvokerFactoryProvider;

  /**
   * The LambdaApi client is consumed only by apiServiceProvider, so injected types never receive
   * it directly.
   */
  private Provider<LambdaApi> apiClientProvider;

  /**
   * The ApiService is the most widely injected dependency; its first get() pulls the client,
   * credentials and cognito helper factory through the chain built in initialize.
   */
  private Provider<com.ellaren.cameraeatsfirst.api.ApiService> apiServiceProvider;

  /**
   * Not wrapped in DoubleCheck, unlike its neighbours, so whatever ApiServiceFactory obtains from
   * it is not cached by this class.
   */
  private ProvideCognitoHelperFactory cognitoHelperFactory;

  /**
   * Cached image detection manager, handed to FollowerListPresenter, SubmitPresenter and
   * ProfileLogsPresenter as their loader or detection manager.
   */
  private Provider<com.ellaren.cameraeatsfirst.utils.ImageDetectionManager>
      imageDetectionManagerProvider;

  /**
   * Depends on the application and credentials; shared by loginStoreProvider, ProfileFragment and
   * LogoutPresenter, so all three see the same sync manager.
   */
  private Provider<CognitoSyncManager> syncManagerProvider;

  /**
   * Built from the credentials and the sync manager, so it must be created after
   * syncManagerProvider in initialize.
   */
  private Provider<com.ellaren.cameraeatsfirst.utils.aws.cognito.CognitoLoginStore>
      loginStoreProvider;

  /**
   * Depends only on AppModule; LoginPresenter is the only type given the user profile here.
   */
  private Provider<UserProfile> userProfileProvider;

  /**
   * Because this is cached, PreviewActivity and SubmitPresenter are handed the very same
   * PreviewContract object.
   */
  private Provider<PreviewContract> previewContractProvider;

  /**
   * Private, so the only path in is Builder.build, which has already filled every null module
   * before this runs.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point: call appModule(...) on the returned Builder, then build(); build() throws if
   * appModule was never set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * No caching: every LoginActivity injection calls the module factory again, passing the cached
   * Application.
   */
  private LoginContract loginContract() {
    return LoginPresenterFactory.createLoginPresenter(presenterModule, applicationProvider.get());
  }

  /**
   * Despite its name it calls createFeedPresenter; FeedFragment and FeedAdapter each trigger their
   * own call, so nothing here makes them share one result.
   */
  private ProfilePresenter profilePresenter() {
    return FeedPresenterFactory.createFeedPresenter(
        presenterModule, applicationProvider.get(), apiServiceProvider.get(), credentialsProvider.get());
  }

  /**
   * Calls the AwsModule method directly with the cached Application on every use, so each injector
   * setter that takes a SocialLoginManager gets the result of a separate module call.
   */
  private SocialLoginManager socialLoginManager() {
    return ProvideCognitoHelperFactory.proxyProvideCognitoHelper(
        awsModule, applicationProvider.get());
  }

  /**
   * Used only by CameraActivity; like loginContract it calls the module again on each injection.
   */
  private CameraContract cameraContract() {
    return CameraPresenterFactory.createCameraPresenter(presenterModule, applicationProvider.get());
  }

  /**
   * Order matters: each factory captures the Provider fields it is given, so a provider must be
   * assigned before any line that passes it on. For example, the first apiServiceProvider.get()
   * asks apiClientProvider, which asks lambdaInvokerFactoryProvider, which asks
   * applicationProvider and credentialsProvider; each of these is created once and reused by later
   * calls.
   */
  private void initialize(final Builder builder) {
    this.presenterModule = builder.presenterModule;
    this.applicationProvider = DoubleCheck.provider(ProvideApplicationFactory.create(builder.appModule));
    this.credentialsProvider = DoubleCheck.provider(ProvideCredentialsProviderFactory.create(builder.awsModule, applicationProvider));
    this.lambdaInvokerFactoryProvider = DoubleCheck.provider(LambdaInvokerFactoryFactory.create(builder.apiModule, applicationProvider, credentialsProvider));
    this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(builder.apiModule, lambdaInvokerFactoryProvider));
    // Must come before the ApiService line, which takes this factory as an argument.
    this.cognitoHelperFactory = ProvideCognitoHelperFactory.create(builder.awsModule, applicationProvider);
    this.apiServiceProvider = DoubleCheck.provider(ApiServiceFactory.create(builder.apiModule, apiClientProvider, credentialsProvider, cognitoHelperFactory));
    this.imageDetectionManagerProvider = DoubleCheck.provider(ProvideUtilsFactory.create(builder.appModule, applicationProvider));
    this.syncManagerProvider = DoubleCheck.provider(ProvideSyncManagerFactory.create(builder.awsModule, applicationProvider, credentialsProvider));
    // Placed after syncManagerProvider, which it receives; swapping the two lines would hand it a
    // null provider.
    this.loginStoreProvider = DoubleCheck.provider(ProvideCognitoManagerFactory.create(builder.awsModule, credentialsProvider, syncManagerProvider));
    this.userProfileProvider = DoubleCheck.provider(ProvideUserProfileFactory.create(builder.appModule));
    this.awsModule = builder.awsModule;
    // Reads presenterModule, which was assigned at the top of initialize.
    this.previewContractProvider = DoubleCheck.provider(CameraModelFactory.create(presenterModule, applicationProvider));
  }

  /**
   * Each inject overload fills the passed object in place through its helper and ignores the
   * helper's return value, so callers keep using their own reference.
   */
  @Override
  public void inject(LoginActivity activity) {
    injectLoginActivity(activity);
  }

  @Override
  public void inject(FollowerListPresenter presenter) {
    injectFollowerListPresenter(presenter);
  }

  @Override
  public void inject(MyFirebaseInstanceIDService firebaseInstanceIDService) {
    injectMyFirebaseInstanceIDService(firebaseInstanceIDService);
  }

  @Override
  public void inject(DashboardActivity activity) {
    injectDashboardActivity(activity);
  }

  @Override
  public void inject(LoginPresenter presenter) {
    injectLoginPresenter(presenter);
  }

  @Override
  public void inject(MyPostsFragment fragment) {
    injectMyPostsFragment(fragment);
  }

  @Override
  public void inject(MyProfileFragment fragment) {
    injectMyProfileFragment(fragment);
  }

  @Override
  public void inject(FeedFragment fragment) {
    injectFeedFragment(fragment);
  }

  @Override
  public void inject(SearchRepositoryImpl searchRepositoryImpl) {
    injectSearchRepositoryImpl(searchRepositoryImpl);
  }

  @Override
  public void inject(CameraActivity cameraActivity) {
    injectCameraActivity(cameraActivity);
  }

  @Override
  public void inject(ReportSubmitterImpl reportSubmitterImpl) {
    injectReportSubmitterImpl(reportSubmitterImpl);
  }

  @Override
  public void inject(FeedAdapter feedAdapter) {
    injectFeedAdapter(feedAdapter);
  }

  @Override
  public void inject(PreviewPresenter previewPresenter) {
    injectPreviewPresenter(previewPresenter);
  }

  @Override
  public void inject(NotificationInteractorImpl notificationInteractorImpl) {
    injectNotificationInteractorImpl(notificationInteractorImpl);
  }

  @Override
  public void inject(PreviewActivity previewActivity) {
    injectPreviewActivity(previewActivity);
  }

  @Override
  public void inject(SubmitPresenter submitPresenter) {
    injectSubmitPresenter(submitPresenter);
  }

  @Override
  public void inject(DashboardPresenter dashboardPresenter) {
    injectDashboardPresenter(dashboardPresenter);
  }

  @Override
  public void inject(ProfileFragment profileFragment) {
    injectProfileFragment(profileFragment);
  }

  @Override
  public void inject(FeedPresenter presenter) {
    injectFeedPresenter(presenter);
  }

  @Override
  public void inject(ReactorListPresenter reactorListPresenter) {
    injectReactorListPresenter(reactorListPresenter);
  }

  @Override
  public void inject(CommonReviewPresenter commonReviewPresenter) {
    injectCommonReviewPresenter(commonReviewPresenter);
  }

  @Override
  public void inject(RestaurantPresenter restaurantPresenter) {
    injectRestaurantPresenter(restaurantPresenter);
  }

  @Override
  public void inject(ReviewPresenter reviewPresenter) {
    injectReviewPresenter(reviewPresenter);
  }

  @Override
  public void inject(ProfileLogsPresenter presenter) {
    injectProfileLogsPresenter(presenter);
  }

  @Override
  public void inject(FollowUnfollowListFragment f) {
    injectFollowUnfollowListFragment(f);
  }

  @Override
  public void inject(NotificationFragment notificationFragment) {
    injectNotificationFragment(notificationFragment);
  }

  @Override
  public void inject(NearbyPresenter presenter) {
    injectNearbyPresenter(presenter);
  }

  /**
   * Gives a SocialLoginManager the shared login store; the helper below sets only that one field.
   */
  @Override
  public void inject(SocialLoginManager cognitoManager) {
    injectSocialLoginManager(cognitoManager);
  }

  @Override
  public void inject(SearchPresenter presenter) {
    injectSearchPresenter(presenter);
  }

  @Override
  public void inject(LogoutPresenter presenter) {
    injectLogoutPresenter(presenter);
  }

  @Override
  public void inject(ProfileEditPresenter presenter) {
    injectProfileEditPresenter(presenter);
  }

  @Override
  public void inject(ProfileItem item) {
    injectProfileItem(item);
  }

  @Override
  public void inject(EditPostPresenterImpl presenter) {
    injectEditPostPresenterImpl(presenter);
  }

  /**
   * Fills an ImageDetectionManager passed in by its caller; the cached one in
   * imageDetectionManagerProvider is a separate object built by ProvideUtilsFactory.
   */
  @Override
  public void inject(ImageDetectionManager imageDetectionManager) {
    injectImageDetectionManager(imageDetectionManager);
  }

  /**
   * A fresh factory call is made for each activity.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivityInjector.setPresenter(instance, loginContract());
    return instance;
  }

  /**
   * The loader slot receives the cached image detection manager, so every FollowerListPresenter
   * shares it.
   */
  private FollowerListPresenter injectFollowerListPresenter(FollowerListPresenter instance) {
    FollowerListPresenterInjector.setService(instance, apiServiceProvider.get());
    FollowerListPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    FollowerListPresenterInjector.setLoader(instance, imageDetectionManagerProvider.get());
    return instance;
  }

  /**
   * The messaging service gets only the ApiService and credentials, both shared singletons.
   */
  private MyFirebaseInstanceIDService injectMyFirebaseInstanceIDService(
      MyFirebaseInstanceIDService instance) {
    ServiceDependencyInjector.injectApiService(instance, apiServiceProvider.get());
    ServiceDependencyInjector.injectCredentialsProvider(instance, credentialsProvider.get());
    return instance;
  }

  /**
   * Only the ApiService and credentials; the dashboard activity is given no SocialLoginManager.
   */
  private DashboardActivity injectDashboardActivity(DashboardActivity instance) {
    DashboardActivityInjector.setApiService(instance, apiServiceProvider.get());
    DashboardActivityInjector.setCredentialsProvider(instance, credentialsProvider.get());
    return instance;
  }

  /**
   * The login store is the shared CognitoLoginStore singleton. The same object is also given
   * to every SocialLoginManager injected through inject(SocialLoginManager).
   */
  private LoginPresenter injectLoginPresenter(LoginPresenter instance) {
    LoginPresenterInjector.setLoginStore(
        instance, loginStoreProvider.get());
    LoginPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    LoginPresenterInjector.setApiService(instance, apiServiceProvider.get());
    // The only injector that receives the cached UserProfile.
    LoginPresenterInjector.setUserProfile(instance, userProfileProvider.get());
    return instance;
  }

  private MyPostsFragment injectMyPostsFragment(MyPostsFragment instance) {
    MyPostsInjector.injectCredentialsProvider(instance, credentialsProvider.get());
    return instance;
  }

  private MyProfileFragment injectMyProfileFragment(MyProfileFragment instance) {
    MyProfileInjector.injectCredentialsProvider(instance, credentialsProvider.get());
    return instance;
  }

  private FeedFragment injectFeedFragment(FeedFragment instance) {
    FeedFragmentInjector.setCredentials(instance, credentialsProvider.get());
    // This presenter comes from its own profilePresenter() call, separate from the one FeedAdapter
    // receives.
    FeedFragmentInjector.setPresenter(instance, profilePresenter());
    // The session manager slot takes a SocialLoginManager built by its own module call.
    FeedFragmentInjector.setSessionManager(instance, socialLoginManager());
    FeedFragmentInjector.setApiService(instance, apiServiceProvider.get());
    return instance;
  }

  private SearchRepositoryImpl injectSearchRepositoryImpl(SearchRepositoryImpl instance) {
    SearchRepositoryImplInjector.setApiService(instance, apiServiceProvider.get());
    SearchRepositoryImplInjector.setCredentialsProvider(instance, credentialsProvider.get());
    SearchRepositoryImplInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private CameraActivity injectCameraActivity(CameraActivity instance) {
    // A new camera contract call per CameraActivity injection, so a recreated activity gets its
    // own.
    CameraActivityInjector.injectPresenter(instance, cameraContract());
    return instance;
  }

  private ReportSubmitterImpl injectReportSubmitterImpl(ReportSubmitterImpl instance) {
    ReportSubmitterImplInjector.setApiService(instance, apiServiceProvider.get());
    ReportSubmitterImplInjector.setCredentialsProvider(instance, credentialsProvider.get());
    ReportSubmitterImplInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private FeedAdapter injectFeedAdapter(FeedAdapter instance) {
    // Another profilePresenter() call, separate from the one made for FeedFragment.
    FeedAdapterInjector.injectPresenter(instance, profilePresenter());
    FeedAdapterInjector.injectCredentials(instance, credentialsProvider.get());
    return instance;
  }

  private PreviewPresenter injectPreviewPresenter(PreviewPresenter instance) {
    PreviewPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    PreviewPresenterInjector.setApiService(instance, apiServiceProvider.get());
    // The auth refresher slot is filled with a SocialLoginManager.
    PreviewPresenterInjector.setAuthRefresher(instance, socialLoginManager());
    return instance;
  }

  private NotificationInteractorImpl injectNotificationInteractorImpl(
      NotificationInteractorImpl instance) {
    NotificationInteractorImplInjector.setApiService(instance, apiServiceProvider.get());
    NotificationInteractorImplInjector.setCredentialsProvider(instance, credentialsProvider.get());
    NotificationInteractorImplInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private PreviewActivity injectPreviewActivity(PreviewActivity instance) {
    // Cached contract; SubmitPresenter receives this same object.
    PreviewActivityInjector.injectPresenter(instance, previewContractProvider.get());
    return instance;
  }

  private SubmitPresenter injectSubmitPresenter(SubmitPresenter instance) {
    // Same PreviewContract that PreviewActivity gets, since both read the DoubleCheck-wrapped
    // provider.
    SubmitPresenterInjector.setPreview(instance, previewContractProvider.get());
    SubmitPresenterInjector.setApiService(instance, apiServiceProvider.get());
    SubmitPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    SubmitPresenterInjector.setAuthRefresher(instance, socialLoginManager());
    SubmitPresenterInjector.setImageDetectionManager(instance, imageDetectionManagerProvider.get());
    return instance;
  }

  private DashboardPresenter injectDashboardPresenter(DashboardPresenter instance) {
    DashboardPresenterInjector.setApiService(instance, apiServiceProvider.get());
    DashboardPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    DashboardPresenterInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private ProfileFragment injectProfileFragment(ProfileFragment instance) {
    // ProfileFragment receives the application and the shared sync manager, and no ApiService or
    // credentials.
    ProfileFragmentInjector.setApplication(instance, applicationProvider.get());
    ProfileFragmentInjector.setCognitoSyncManager(instance, syncManagerProvider.get());
    return instance;
  }

  private FeedPresenter injectFeedPresenter(FeedPresenter instance) {
    FeedPresenterInjector.setService(instance, apiServiceProvider.get());
    FeedPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    FeedPresenterInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private ReactorListPresenter injectReactorListPresenter(ReactorListPresenter instance) {
    ReactorListPresenterInjector.setApiService(instance, apiServiceProvider.get());
    ReactorListPresenterInjector.setSocialLoginManager(instance, socialLoginManager());
    ReactorListPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    return instance;
  }

  private CommonReviewPresenter injectCommonReviewPresenter(CommonReviewPresenter instance) {
    CommonReviewPresenterInjector.setApiService(instance, apiServiceProvider.get());
    // No credentials provider is set here, unlike most presenters that also take a
    // SocialLoginManager.
    CommonReviewPresenterInjector.setCognitoManager(instance, socialLoginManager());
    return instance;
  }

  private RestaurantPresenter injectRestaurantPresenter(RestaurantPresenter instance) {
    RestaurantPresenterInjector.setApiService(instance, apiServiceProvider.get());
    RestaurantPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    RestaurantPresenterInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private ReviewPresenter injectReviewPresenter(ReviewPresenter instance) {
    // ReviewPresenter is filled through PresenterBindings rather than a dedicated injector type.
    PresenterBindings.setService(instance, apiServiceProvider.get());
    PresenterBindings.setCredentialsProvider(instance, credentialsProvider.get());
    PresenterBindings.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private ProfileLogsPresenter injectProfileLogsPresenter(ProfileLogsPresenter instance) {
    ProfileLogsPresenterInjector.setApi(instance, apiServiceProvider.get());
    ProfileLogsPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    // Shares the cached image detection manager with FollowerListPresenter and SubmitPresenter.
    ProfileLogsPresenterInjector.setLoader(instance, imageDetectionManagerProvider.get());
    ProfileLogsPresenterInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private FollowUnfollowListFragment injectFollowUnfollowListFragment(
      FollowUnfollowListFragment instance) {
    // Only the credentials are injected; this fragment gets no ApiService here.
    FollowUnfollowListFragmentInjector.injectCredentialsProvider(instance, credentialsProvider.get());
    return instance;
  }

  private NotificationFragment injectNotificationFragment(NotificationFragment instance) {
    // Like FollowUnfollowListFragment, this receives only the credentials.
    NotificationFragmentInjector.injectCredentials(instance, credentialsProvider.get());
    return instance;
  }

  private NearbyPresenter injectNearbyPresenter(NearbyPresenter instance) {
    NearbyPresenterInjector.injectApi(
        instance, apiServiceProvider.get());
    NearbyPresenterInjector.injectCredentials(
        instance, credentialsProvider.get());
    // Every NearbyPresenter injection makes its own socialLoginManager() call.
    NearbyPresenterInjector.injectSocialLoginManager(
        instance, socialLoginManager());
    return instance;
  }

  private SocialLoginManager injectSocialLoginManager(SocialLoginManager instance) {
    SocialLoginManagerInjector.setLoginStore(
        instance, loginStoreProvider.get());
    return instance;
  }

  private SearchPresenter injectSearchPresenter(SearchPresenter instance) {
    SearchPresenterInjector.setSearchApi(instance, apiServiceProvider.get());
    SearchPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    SearchPresenterInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private LogoutPresenter injectLogoutPresenter(LogoutPresenter instance) {
    // Gets the same application and sync manager as ProfileFragment, plus the credentials and
    // ApiService.
    LogoutPresenterInjector.setApplication(instance, applicationProvider.get());
    LogoutPresenterInjector.setSyncManager(instance, syncManagerProvider.get());
    LogoutPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    LogoutPresenterInjector.setApi(instance, apiServiceProvider.get());
    return instance;
  }

  private ProfileEditPresenter injectProfileEditPresenter(ProfileEditPresenter instance) {
    ProfileEditPresenterInjector.setCredentialsProvider(instance, credentialsProvider.get());
    ProfileEditPresenterInjector.setApiService(instance, apiServiceProvider.get());
    ProfileEditPresenterInjector.setCognitoManager(instance, socialLoginManager());
    return instance;
  }

  private ProfileItem injectProfileItem(ProfileItem instance) {
    // Filled through ProfileItemMembersInjector, with the same three values most presenters
    // receive.
    ProfileItemMembersInjector.setApiService(instance, apiServiceProvider.get());
    ProfileItemMembersInjector.setCredentialsProvider(instance, credentialsProvider.get());
    ProfileItemMembersInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private EditPostPresenterImpl injectEditPostPresenterImpl(EditPostPresenterImpl instance) {
    EditPostPresenterImplInjector.setApiService(instance, apiServiceProvider.get());
    EditPostPresenterImplInjector.setCredentialsProvider(instance, credentialsProvider.get());
    EditPostPresenterImplInjector.setSocialLoginManager(instance, socialLoginManager());
    return instance;
  }

  private ImageDetectionManager injectImageDetectionManager(ImageDetectionManager instance) {
    ImageDetectionManagerInjector.setCredentialsProvider(instance, credentialsProvider.get());
    ImageDetectionManagerInjector.setApiService(instance, apiServiceProvider.get());
    // The cognito helper slot receives a SocialLoginManager from a fresh module call.
    ImageDetectionManagerInjector.setCognitoHelper(instance, socialLoginManager());
    return instance;
  }

  /**
   * Collects modules before the component is built; AppModule is the only one with a setter here.
   */
  public static final class Builder {
    private AppModule appModule;

    private PresenterModule presenterModule;

    private AwsModule awsModule;

    private ApiModule apiModule;

    private Builder() {
    }

    /**
     * Fills any module still null, then builds the component; calling it twice yields two
     * components that share no cached objects.
     */
    public AppComponent build() {
      // Required because the application, image detection manager and user profile factories all
      // read from AppModule, and there is no default for it.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // No setter exists for presenterModule, awsModule or apiModule, so these checks always create
      // new default instances.
      if (presenterModule == null) {
        this.presenterModule = new PresenterModule();
      }
      if (awsModule == null) {
        this.awsModule = new AwsModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      // Runs initialize right away, but the DoubleCheck-wrapped providers create nothing until
      // their first get().
      return new DaggerAppComponent(this);
    }

    /**
     * checkNotNull throws NullPointerException on null; a second call replaces the module set
     * earlier.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = checkNotNull(appModule);
      return this;
    }
  }
}
