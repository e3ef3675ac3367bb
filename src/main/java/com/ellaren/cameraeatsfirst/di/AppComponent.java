/*
 * Lists every class that pulls its dependencies from the app graph, either by calling inject on
 * itself or by being passed in. Objects that the modules build with only an Application, such as
 * LoginPresenter and PreviewPresenter, get their other fields through these calls. Overloads are
 * picked by the argument's static type, so the caller must pass a value typed as the class named
 * here. An interface-typed reference such as LoginContract matches none of them and will not
 * compile.
 */
package com.ellaren.cameraeatsfirst.di;

import com.ellaren.cameraeatsfirst.commonUI.report.ReportSubmitterImpl;
import com.ellaren.cameraeatsfirst.dashboard.DashboardActivity;
import com.ellaren.cameraeatsfirst.dashboard.DashboardPresenter;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewPresenter;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.SubmitPresenter;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivity;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.PreviewActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.CommonReviewPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedFragment;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.FeedPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ReactorListPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.RestaurantPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ReviewPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.repository.SearchRepositoryImpl;
import com.ellaren.cameraeatsfirst.dashboard.notification.interactor.NotificationInteractorImpl;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ProfileFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.EditPostPresenterImpl;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.FollowerListPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.LogoutPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileEditPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileItem;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileLogsPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.FollowUnfollowListFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyPostsFragment;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.NearbyPresenter;
import com.ellaren.cameraeatsfirst.dashboard.search.nearby.SearchPresenter;
import com.ellaren.cameraeatsfirst.login.LoginActivity;
import com.ellaren.cameraeatsfirst.login.LoginPresenter;
import com.ellaren.cameraeatsfirst.push_notification.MyFirebaseInstanceIDService;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Members injection for every class that takes its dependencies from the app graph. The
 * hand-kept DaggerAppComponent implements it.
 */
public interface AppComponent {
    /**
     * LoginActivityInjector.setPresenter is the setter for LoginActivity's presenter field. That
     * field is typed LoginContract, which PresenterModule builds as a new LoginPresenter.
     */
    void inject(LoginActivity activity);

    void inject(FollowerListPresenter presenter);

    void inject(MyFirebaseInstanceIDService firebaseInstanceIDService);

    void inject(DashboardActivity activity);

    /**
     * Its login store, credentials provider, ApiService and UserProfile fields have setters in
     * LoginPresenterInjector and stay unset until this runs, so code that uses them must come
     * after start().
     */
    void inject(LoginPresenter presenter);

    void inject(MyPostsFragment fragment);

    void inject(MyProfileFragment fragment);

    void inject(FeedFragment fragment);

    void inject(SearchRepositoryImpl searchRepositoryImpl);

    void inject(CameraActivity cameraActivity);

    void inject(ReportSubmitterImpl reportSubmitterImpl);

    void inject(FeedAdapter feedAdapter);

    /**
     * PreviewPresenter is also built by PresenterModule with only the Application, so anything
     * else it needs must come through this call.
     */
    void inject(PreviewPresenter previewPresenter);

    void inject(NotificationInteractorImpl notificationInteractorImpl);

    void inject(PreviewActivity previewActivity);

    void inject(SubmitPresenter submitPresenter);

    void inject(DashboardPresenter dashboardPresenter);

    void inject(ProfileFragment profileFragment);

    void inject(FeedPresenter presenter);

    void inject(ReactorListPresenter reactorListPresenter);

    void inject(CommonReviewPresenter commonReviewPresenter);

    void inject(RestaurantPresenter restaurantPresenter);

    void inject(ReviewPresenter reviewPresenter);

    void inject(ProfileLogsPresenter presenter);

    void inject(FollowUnfollowListFragment f);

    void inject(NotificationFragment notificationFragment);

    void inject(NearbyPresenter presenter);

    /**
     * SocialLoginManager calls this from its own constructor, so this injection runs while
     * AwsModule.provideCognitoHelper is still building the instance.
     */
    void inject(SocialLoginManager cognitoManager);

    void inject(SearchPresenter presenter);

    void inject(LogoutPresenter presenter);

    void inject(ProfileEditPresenter presenter);

    void inject(ProfileItem item);

    void inject(EditPostPresenterImpl presenter);

    /**
     * ImageDetectionManager, which AppModule builds from the Application, also takes its members
     * through here.
     */
    void inject(ImageDetectionManager imageDetectionManager);
}
