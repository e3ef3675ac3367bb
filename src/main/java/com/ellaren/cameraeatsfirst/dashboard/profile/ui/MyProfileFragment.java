/*
 * Shows one user's profile. That is either the signed-in user's own profile, read from the static
 * UserProfile, or another user's profile, passed in as a UserProfileModel. The screen has a header
 * with picture, name, tag line, social icons and a follow button, plus a three-tab pager of posts,
 * followers and following. The instance is retained: onCreate registers it as an Observer on the
 * App's helpers and utils, builds the pager adapter and creates the ProfileItem presenter, and
 * onCreateView binds views once. The presenter answers through the ProfileEditView callbacks, and
 * a follow result is written into AppUtils and announced with notifyChanged, whose observers
 * include this fragment's update(). A follow tap needs userDetail, so a tap before it arrives sets
 * followPending and onUserUpdated starts the confirmation later.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.ProfilePagerAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileItem;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.UserProfileContract;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.ellaren.cameraeatsfirst.utils.observable.EventState;

import java.util.Observable;
import java.util.Observer;

/**
 * A {@link Fragment} that shows a user's details together with the posts,
 * followers and following lists in tabs.
 */
public class MyProfileFragment extends Fragment
        implements FollowUnfollowListFragment.Listener,
        MyPostsFragment.PostDetailListener, ProfileEditView,
        Observer {

    public CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Created in onCreate before any view exists, so the retained instance reuses the same adapter
     * and tab fragments whenever its view is bound again.
     */
    ProfilePagerAdapter pagerAdapter;
    ImageView settingsIcon;
    /**
     * Set only by newInstance, not stored in the fragment's arguments; used only by onPostUpdated
     * for the own profile.
     */
    FeedListener feedListener;
    private ImageView profilePic;
    private TextView userNameText, tagLine;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private ImageView facebookIcon, instagramIcon, twitterIcon;
    private CoordinatorLayout mainContent;
    /**
     * True for the signed-in user: header data then comes from static UserProfile, the settings
     * icon works and the follow button stays hidden; false reads from userProfile instead.
     */
    private boolean ownProfile = false;
    /**
     * May be null; the tab fragments then get an empty user id, and refreshProfileInfo returns
     * early when ownProfile is false.
     */
    private UserProfileModel userProfile = null;
    private App app;
    /**
     * Filled by onUserUpdated from the presenter; while it is null, a follow tap is deferred
     * instead of starting the request.
     */
    private UserLogsResponse.UserDetail userDetail;
    /**
     * Created in bindViews, so showProgress and hideProgress do nothing until the view has been
     * bound.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so onCreateView can hand back the same view for this retained instance.
     */
    private View rootView;
    private UserProfileContract presenter;
    private TextView followButton;

    /**
     * Set by a follow tap made before userDetail is loaded, and cleared in onUserUpdated.
     */
    private Boolean followPending = false;

    /**
     * Only the four-argument newInstance sets it; when true, bindViews gives mainContent fresh
     * MATCH_PARENT params with zero margins.
     */
    private boolean fullScreen = false;


    /**
     * The framework needs a public no-argument constructor; an instance made this way keeps the
     * defaults: not own profile, no model, no feedListener.
     */
    public MyProfileFragment() {
    }

    /**
     * Fields are assigned directly rather than through arguments; setRetainInstance in onCreate is
     * what keeps them across configuration changes.
     */
    public static MyProfileFragment newInstance(boolean fullScreen, FeedListener feedListener, boolean ownProfile, UserProfileModel userProfile) {
        MyProfileFragment fragment = new MyProfileFragment();
        fragment.ownProfile = ownProfile;
        fragment.feedListener = feedListener;
        fragment.userProfile = userProfile;
        fragment.fullScreen = fullScreen;
        return fragment;
    }


    /**
     * Same as the four-argument factory with fullScreen left false.
     */
    public static MyProfileFragment newInstance(FeedListener feedListener, boolean ownProfile, UserProfileModel userProfile) {
        MyProfileFragment fragment = new MyProfileFragment();
        fragment.ownProfile = ownProfile;
        fragment.feedListener = feedListener;
        fragment.userProfile = userProfile;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: app must be set before setupPagerAdapter, which passes
        // app.getAppHelpers() to the adapter, and the presenter is created last.
        super.onCreate(savedInstanceState);
        ((App) FacebookSdk.getApplicationContext()).getAppComponent().inject(this);
        // Retaining keeps the newInstance fields, the adapter, the presenter and the cached
        // rootView when the activity is recreated.
        setRetainInstance(true);
        // Registered once per instance; onDestroy removes both registrations.
        observeApp();

        if (getActivity() != null && getActivity().getApplication() != null) {
            app = (App) getActivity().getApplication();
        }
        setupPagerAdapter();
        // Built from the application context rather than the activity, and bound to this view only
        // later, in onCreateView.
        presenter = new ProfileItem(getContext().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment is retained, so the view built on the first pass is returned again. The
        // presenter is not re-bound and showProfile/loadCounts are not called again for the same
        // instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        bindViews(rootView);

        // setView comes before the calls below because the presenter replies through this
        // fragment's ProfileEditView methods.
        presenter.setView(this);
        // The own profile fetches nothing here; its header is filled from static UserProfile by
        // refreshProfileInfo in onResume.
        if (!ownProfile) {
            presenter.showProfile(userProfile);
            presenter.loadCounts(userProfile);
        }
        return rootView;
    }

    /**
     * Looks up the header views, attaches the retained pagerAdapter and the tabs, then sets up the
     * follow button, toolbar and settings click. Only onCreateView calls it, and only when
     * rootView is first inflated.
     */
    void bindViews(View rootView) {
        profilePic = (ImageView) rootView.findViewById(R.id.my_profile_profile_pic);
        userNameText = (TextView) rootView.findViewById(R.id.my_profile_user_name);
        facebookIcon = (ImageView) rootView.findViewById(R.id.my_profile_icon_fb);
        instagramIcon = (ImageView) rootView.findViewById(R.id.my_profile_icon_instagram);
        twitterIcon = (ImageView) rootView.findViewById(R.id.my_profile_icon_twitter);
        settingsIcon = (ImageView) rootView.findViewById(R.id.my_profile_settings);
        viewPager = (ViewPager) rootView.findViewById(R.id.my_profile_viewpager);
        backButton = (ImageView) rootView.findViewById(R.id.my_profile_back);
        toolbar = (Toolbar) rootView.findViewById(R.id.my_profile_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout)
                rootView.findViewById(R.id.my_profile_collapse_toolbar);
        appBar = (AppBarLayout) rootView.findViewById(R.id.my_profile_appbar);
        followButton = (TextView) rootView.findViewById(R.id.profile_followpeople_button);
        tagLine = (TextView) rootView.findViewById(R.id.my_profile_tag_line);
        mainContent = (CoordinatorLayout) rootView.findViewById(R.id.my_profile_maincontent);
        if (fullScreen) {


            // Replaces the layout params outright, so any margins given in the layout are dropped
            // in full-screen mode.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            mainContent.setLayoutParams(params);
        }
        // Hidden until setTagLine, or a bio found by refreshProfileInfo, makes it visible.
        tagLine.setVisibility(View.GONE);
        progressDialog = ProgressDialog.newInstance();

        // With three pages, a limit of 2 keeps every tab alive whichever one is selected; from tab
        // 0, for example, tabs 1 and 2 both stay loaded.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.my_profile_tabs);
        // setupWithViewPager takes the tab labels from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);


        // Must run after followButton is bound. It does nothing for the own profile or when
        // userProfile is null, which leaves the button as the layout defines it.
        updateFollowButton();

        setupToolbar();
        setupSettingsClick();
    }

    @Override
    public void setPostsTitle(String title) {
        // Index 0 is the posts tab, given the order in setupPagerAdapter; 1 and 2 below are
        // followers and following.
        pagerAdapter.setTitle(0, title);
    }

    @Override
    public void setFollowersTitle(String title) {
        pagerAdapter.setTitle(1, title);
    }

    @Override
    public void setFollowingTitle(String title) {
        pagerAdapter.setTitle(2, title);
    }

    /**
     * Shows the button only for another user whose id differs from AppUtils.userId; a null
     * signed-in id compares as "", so a model id "u1" still shows it. getFollowing() true gives
     * "Following" with primary-coloured text, the check icon and round_border. False or null gives
     * "Follow" with white text, the add icon and round_colored_border. update() calls this again
     * after a follow change, which also installs a fresh click listener.
     */
    private void updateFollowButton() {
        if (!ownProfile && userProfile != null) {
            if (userProfile.getUserId() != null &&
                    !userProfile.getUserId().equals(AppUtils.userId == null ? "" : AppUtils.userId)) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText(userProfile != null &&
                        userProfile.getFollowing() != null &&
                        userProfile.getFollowing() ? "Following" : "Follow");
                followButton.setTextColor(
                        userProfile != null && userProfile.getFollowing() != null &&
                                userProfile.getFollowing() ?
                                getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.white));
                followButton.setCompoundDrawablesWithIntrinsicBounds(userProfile != null &&
                        userProfile.getFollowing() != null &&
                        userProfile.getFollowing() ? R.drawable.check_orange :
                        R.drawable.add_white, 0, 0, 0);

                // setBackground exists from API 16; older versions get the same drawables through
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    followButton.setBackground(userProfile != null &&
                            userProfile.getFollowing() != null &&
                            userProfile.getFollowing() ? getResources().getDrawable(R.drawable.round_border) :
                            getResources().getDrawable(R.drawable.round_colored_border));
                } else {
                    followButton.setBackgroundDrawable(userProfile != null &&
                            userProfile.getFollowing() != null &&
                            userProfile.getFollowing() ? getResources().getDrawable(R.drawable.round_border) :
                            getResources().getDrawable(R.drawable.round_colored_border));

                }
                // The listener reads userProfile and userDetail at tap time, so it sees the follow
                // state last written by update().
                followButton.setOnClickListener(view -> {

                    if (AppUtils.isNetworkAvailable(getContext())) {
                        // Repeated taps before the details load only set the flag again.
                        // onUserUpdated clears it and runs a single confirmUnfollow.
                        if (userDetail == null) {
                            // Details not loaded yet: follow once they arrive
                            showProgress();
                            followPending = true;
                        } else {
                            AppUtils.recordTimedEvent("followAndUnfollowFromProfilePage");
                            // The arguments map onto confirmUnfollow by position: the user id
                            // lands in its displayName parameter and the image url in its email
                            // parameter, and both reach toggleFollow as given.
                            confirmUnfollow(userProfile.getFollowing(),
                                    userProfile.getUserId(),
                                    userDetail.getUserReviewCount(),
                                    userDetail.getFollowerCount(),
                                    userDetail.getUserFirstName(),
                                    userDetail.getUserLastName(),
                                    userProfile.getImageUrl());
                        }
                    } else
                        showError("Please check your internet connection");
                });

            }
        }
    }

    /**
     * Installs the click handlers again, then enables each icon only when a user name exists. The
     * own profile reads the static UserProfile info objects directly, while another user's model
     * also checks each info object for null.
     */
    private void updateSocialLinks() {
        setupSocialClicks();
        if (ownProfile) {
            if (UserProfile.getFacebookInfo().getUserName() != null) {
                setFacebookLinked(true);
            } else {
                setFacebookLinked(false);
            }
            if (UserProfile.getInstagramInfo().getUserName() != null) {
                setInstagramLinked(true);
            } else {
                setInstagramLinked(false);
            }
            if (UserProfile.getTwitterInfo().getUserName() != null) {
                setTwitterLinked(true);
            } else {
                setTwitterLinked(false);
            }
        } else {
            if (userProfile.getFacebookInfo() != null && userProfile.getFacebookInfo().getUserName() != null) {
                setFacebookLinked(true);
            } else {
                setFacebookLinked(false);
            }
            if (userProfile.getInstagramInfo() != null && userProfile.getInstagramInfo().getUserName() != null) {
                setInstagramLinked(true);
            } else {
                setInstagramLinked(false);
            }
            if (userProfile.getTwitterInfo() != null && userProfile.getTwitterInfo().getUserName() != null) {
                setTwitterLinked(true);
            } else {
                setTwitterLinked(false);
            }
        }
    }

    @Override
    public void setFacebookLinked(boolean b) {
        // A disabled icon does not deliver clicks, so the handlers from setupSocialClicks run only
        // for a linked account.
        if (b) {
            facebookIcon.setImageResource(R.drawable.fb_active);
            facebookIcon.setEnabled(true);
        } else {
            facebookIcon.setImageResource(R.drawable.fb_inactive);
            facebookIcon.setEnabled(false);
        }
    }


    @Override
    public void setInstagramLinked(boolean b) {
        if (b) {
            instagramIcon.setImageResource(R.drawable.insta_active);
            instagramIcon.setEnabled(true);
        } else {

            instagramIcon.setImageResource(R.drawable.insta_inactive);
            instagramIcon.setEnabled(false);

        }
    }

    @Override
    public void setTwitterLinked(boolean b) {
        if (b) {
            twitterIcon.setImageResource(R.drawable.twitter_active);
            twitterIcon.setEnabled(true);
        } else {
            twitterIcon.setImageResource(R.drawable.twitter_inactive);
            twitterIcon.setEnabled(false);

        }
    }

    /**
     * followed is the state before the request, so the stored following flag is its negation and
     * the toast reads "unfollowed" when followed is true. Values go to AppUtils exactly as passed
     * (the followee's id, counts, names and image url).
     * notifyChanged runs last so observers see them all.
     */
    @Override
    public void onFollowChanged(boolean followed, String userId, int reviewCount,
                          int followerCount, String firstName, String lastName, String imageUrl) {


        // Dismisses the progress that confirmUnfollow showed before calling toggleFollow.
        hideProgress();

        // When app is null this block is skipped, so no observer is notified and the button is not
        // restyled through update().
        if (app != null) {
            app.getAppUtils().setEventType("follow_unfollow");
            app.getAppUtils().setFollowing(!followed);
            app.getAppUtils().setUserFollowingId(userId);
            app.getAppUtils().setReviewCount(reviewCount);
            app.getAppUtils().setFollowerCount(followerCount);
            app.getAppUtils().setFirstName(firstName);
            app.getAppUtils().setLastName(lastName);
            app.getAppUtils().setProfileImageUrl(imageUrl);
            app.getAppUtils().notifyChanged();
        }


        Context context = getContext();
        // A last name that is null or the literal text "null" is left out; first name "F", last
        // name "null" and followed false give "You are now following F ".
        Toast.makeText(context, followed ? "You have unfollowed " + firstName + " " + (lastName == null || lastName.equals("null") ? "" : lastName) :
                        "You are now following " + firstName + " " + (lastName == null || lastName.equals("null") ? "" : lastName),
                Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onFollowFailed() {
        // Only clears progress; no AppUtils change is published, so the button keeps its old
        // state.
        hideProgress();
    }


    @Override
    public void setTagLine(String name) {
        // Makes the line visible even when the presenter passes an empty string.
        tagLine.setVisibility(View.VISIBLE);
        tagLine.setText(name);
    }


    /**
     * Each handler reads the user name at tap time, from static UserProfile for the own profile or
     * from userProfile otherwise, and records an analytics event after trying to open it.
     */
    private void setupSocialClicks() {
        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String insta = "";
                if (ownProfile) {
                    insta = UserProfile.getInstagramInfo().getUserName();
                } else {
                    insta = userProfile.getInstagramInfo().getUserName();
                }
                // The _u path together with setPackage targets the installed app. Without that
                // app, startActivity throws ActivityNotFoundException and the plain web profile
                // URL is opened instead.
                Uri uri = Uri.parse("http://instagram.com/_u/" + insta);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + insta)));
                }
                AppUtils.recordTimedEvent("InstagramLinkOpen");
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String twitter = "";
                // The catch covers failures while reading the name and while starting the twitter:
                // intent. It falls back to the web URL with whatever name was read; if reading
                // failed, that is an empty name.
                try {
                    if (ownProfile) {
                        twitter = UserProfile.getTwitterInfo().getUserName();
                    } else {
                        twitter = userProfile.getTwitterInfo().getUserName();
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitter)));

                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + twitter)));
                }
                AppUtils.recordTimedEvent("twitterLinkOpen");
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "";
                if (ownProfile) {
                    link = UserProfile.getFacebookInfo().getUserName();
                } else {
                    link = userProfile.getFacebookInfo().getUserName();
                }
                // Only a stored value containing "http" is opened, as a full URL; any other value
                // opens nothing, though the event below is still recorded.
                if (link.contains("http")) {
                    try {
                        // getPackageInfo throws when that package is not installed; both branches
                        // then open the same link with ACTION_VIEW.
                        getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(link));
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(link));
                        startActivity(intent);
                    }
                }
                AppUtils.recordTimedEvent("facebookLinkOpen");
            }
        });
    }

    /**
     * Uses getContext, so it relies on the fragment being attached when onCreate runs.
     */
    private void observeApp() {
        ((App) getContext().getApplicationContext()).getAppHelpers().addObserver(this);
        ((App) getContext().getApplicationContext()).getAppUtils().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only EventState notifications are handled. Each one redraws the header, then the event
        // type stored in AppUtils selects the extra work.
        if (observable instanceof EventState) {
            refreshProfileInfo();

            // getEventType() must be non-null and app must be set here, since both are dereferenced.
            if (app.getAppUtils().getEventType().equals("follow_unfollow")) {
                hideProgress();
                // Only a profile whose id matches the event's followee id takes the new flag;
                // following "u2" from a list leaves a "u1" profile unchanged.
                if (userProfile != null && (((EventState) observable).getUserFollowingId().equals(userProfile.getUserId()))) {
                    userProfile.setFollowing(app.getAppUtils().isFollowing());
                    updateFollowButton();
                }
            } else if (app.getAppUtils().getEventType().equals("fetch_user_logs_info")) {
                // Another user's logs arrived, so the counts and profile are loaded again from the
                // same model.
                if (!ownProfile && presenter != null) {
                    presenter.loadCounts(userProfile);
                    presenter.showProfile(userProfile);
                }
            }

        }
    }

    /**
     * For another user, hides settings and makes this toolbar the activity's action bar, with an
     * up arrow and an empty title.
     */
    private void setupToolbar() {
        if (!ownProfile) {
            settingsIcon.setVisibility(View.GONE);
            if (getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean needsTitleUpdate = true;
            // -1 marks the range as unread; it is taken once, from the first offset callback.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //Initialize the size of the scroll
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                //Check if the view is collapsed
                if (scrollRange + verticalOffset == 0) {
                    // Fully collapsed means the offset equals minus the range, for example range
                    // 300 and offset -300; the toolbar then shows the user name.
                    toolbar.setTitle(userNameText.getText());
                    needsTitleUpdate = true;
                } else if (needsTitleUpdate) {
                    //Remove title when not collapsed
                    //or else it will always show the title in the header image
                    toolbar.setTitle(" ");
                    // Clearing the flag sets the blank title once per expansion instead of on
                    // every offset change.
                    needsTitleUpdate = false;
                }
            }
        });
    }

    private void setupSettingsClick() {
        // Only the own profile gets a settings action; for another user setupToolbar has already
        // hidden the icon.
        if (ownProfile) {
            settingsIcon.setOnClickListener(view -> {

                Log.d("My Profile", "settings click");
                AppUtils.recordTimedEvent("meSettingTap");
                startActivity(new Intent(getActivity(), ProfileSettingActivity.class));
            });
        }
    }

    /**
     * The order of addFragment fixes the tab indices: 0 posts, 1 followers, 2 following.
     * setPostsTitle/setFollowersTitle/setFollowingTitle and the getItem(0) casts in addPostToFeed
     * and addSavedPost depend on this order.
     */
    private void setupPagerAdapter() {
        // The child fragment manager makes the tab fragments children of this fragment.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());

        // This is the same helpers observable this fragment registered on in observeApp.
        pagerAdapter.setUserLogsObservable(app.getAppHelpers());
        pagerAdapter.setShowProfileStats(ownProfile);

        boolean ownProfile = this.ownProfile;
        // A null userProfile gives each tab an empty string as the user id.
        pagerAdapter.addFragment(
                MyPostsFragment.newInstance(this, ownProfile, userProfile == null ? "" : userProfile.getUserId()),
                ownProfile ? "My Posts" : "Posts");
        // This tab passes false and is titled Followers; the next passes true and is titled
        // Following.
        pagerAdapter.addFragment(FollowUnfollowListFragment.newInstance(this, false, this.ownProfile, userProfile == null ? "" : userProfile.getUserId()), "Followers");
        pagerAdapter.addFragment(FollowUnfollowListFragment.newInstance(this, true, this.ownProfile, userProfile == null ? "" : userProfile.getUserId()), "Following");

    }

    @Override
    public void onPostUpdated(UserLogsResponse.RestaurantDetail restaurantDetail) {
        // Only own-profile posts go to the feed listener. The FeedModel pairs the post with the
        // current userDetail, which is null until onUserUpdated has run.
        if (ownProfile) {
            FeedModel feedModel = new FeedModel(restaurantDetail, userDetail);
            feedListener.onFeedItemClicked(feedModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both registrations so the app's observables stop calling update() on this
        // fragment.
        if (app != null) {
            app.getAppUtils().deleteObserver(this);
            app.getAppHelpers().deleteObserver(this);

        }
    }

    /**
     * Stores the details and fills a missing id or first name from userProfile; the first name
     * comes from getUserName. It then runs any follow tap made while the details were loading.
     */
    @Override
    public void onUserUpdated(UserLogsResponse.UserDetail userDetail) {
        this.userDetail = userDetail;
        if (userDetail.getUserId() == null && userProfile != null) {
            userDetail.setUserId(userProfile.getUserId());
        }
        if (userDetail.getUserFirstName() == null && userProfile != null) {
            userDetail.setUserFirstName(userProfile.getUserName());
        }

        if (followPending) {
            // Cleared before confirmUnfollow, so several early taps lead to one confirmation.
            followPending = false;
            confirmUnfollow(userProfile.getFollowing(),
                    userProfile.getUserId(),
                    userDetail.getUserReviewCount(),
                    userDetail.getFollowerCount(),
                    userDetail.getUserFirstName(),
                    userDetail.getUserLastName(),
                    userProfile.getImageUrl());
        }
    }

    /**
     * Without a model for another user, there is nothing to draw. Another user's image is loaded
     * from whatever getImageUrl() returns.
     */
    private void refreshProfileInfo() {
        if (!ownProfile && userProfile == null) {
            return;
        }
        // The profile_inactive placeholder shows until the image loads.
        Glide.with(getContext()).
                load((ownProfile ? UserProfile.getImageUrl() : userProfile.getImageUrl())).
                apply(new RequestOptions().placeholder(R.drawable.profile_inactive).centerCrop().dontAnimate().dontTransform()).
                into(profilePic);

        // For another user the tag line keeps whatever setTagLine set; it is hidden only when its
        // text is null.
        if (ownProfile && UserProfile.getBio() != null) {
            tagLine.setVisibility(View.VISIBLE);
            tagLine.setText(UserProfile.getBio());
        } else if (tagLine.getText() == null) {
            tagLine.setVisibility(View.GONE);
        }
        // The last name is read from static UserProfile but used only for the own profile; a null
        // value becomes "", so "F" and null give "F ".
        String lastName = UserProfile.getLastName() != null ? UserProfile.getLastName() : "";
        userNameText.setText(ownProfile ? (UserProfile.getFirstName() + " " + lastName) : userProfile.getUserName());
        // Runs after the name so the social icons match the same data source.
        updateSocialLinks();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header on each resume, so changes to static UserProfile show when the screen
        // returns.
        refreshProfileInfo();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Wraps the feed item as a RestaurantDetail through the inner-class constructor of a fresh
     * UserLogsResponse and adds it to the posts tab at index 0.
     */
    public void addPostToFeed(FeedModel feedModel) {
        UserLogsResponse r = new UserLogsResponse();
        UserLogsResponse.RestaurantDetail restaurantDetail = r.new RestaurantDetail(feedModel);
        ((MyPostsFragment) (pagerAdapter.getItem(0))).addPost(restaurantDetail);
    }


    public void addSavedPost(FeedModel feedModel) {
        // Same as addPostToFeed, but records the ImageUpload event first.
        AppUtils.recordTimedEvent("ImageUpload");
        UserLogsResponse r = new UserLogsResponse();
        UserLogsResponse.RestaurantDetail restaurantDetail = r.new RestaurantDetail(feedModel);
        ((MyPostsFragment) (pagerAdapter.getItem(0))).addPost(restaurantDetail);
    }


    @Override
    public void openUserProfile(UserProfileModel model) {
        // Opens the other profile in its own activity, passing the model as the "userProfileModel"
        // extra.
        Intent i = new Intent(getContext(), UserProfileActivity.class);
        i.putExtra("userProfileModel", model);
        startActivity(i);
    }

    /**
     * When currently following, asks for confirmation and toggles only on the positive button;
     * when not following, toggles at once. Progress is hidden first, since a deferred tap may have
     * shown it.
     */
    @Override
    public void confirmUnfollow(boolean previousFollowState, String displayName, int reviewCount,
                                int followerCount, String firstName, String lastName, String email) {
        hideProgress();
        if (previousFollowState) {
            new MaterialDialog.Builder(getActivity()).content(getString(R.string.are_you_sure_unfollow) + " " + (firstName == null ? "" : firstName)
                    + " " + (lastName == null ? "" : lastName) + " ?")
                    .titleGravity(GravityEnum.START).buttonsGravity(GravityEnum.START).contentGravity(GravityEnum.START).positiveText(R.string.yes_unfollow).negativeText(R.string.no_go_back)
                    .positiveColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                    .negativeColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0)).onPositive((dialog, which) -> {
                dialog.dismiss();
                showProgress();
                // previousFollowState goes through unchanged; onFollowChanged later negates it to
                // store the new state.
                presenter.toggleFollow(previousFollowState, displayName, reviewCount, followerCount, firstName, lastName, email);
            }).onNegative((dialog, which) -> {
                dialog.dismiss();
                hideProgress();
            }).show();
        } else {
            showProgress();
            presenter.toggleFollow(previousFollowState, displayName, reviewCount, followerCount, firstName, lastName, email);
        }
    }

    /**
     * The isAdded check keeps the same dialog fragment from being shown twice. Nothing happens
     * without an activity, or before bindViews has created the dialog.
     */
    public void showProgress() {
        if (progressDialog != null) {
            if (!progressDialog.isAdded()) {
                if (getActivity() == null) {
                    return;
                }
                progressDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }

    public void hideProgress() {
        // Dismissing only when added makes extra calls, such as the one in onFollowChanged after
        // confirmUnfollow already hid progress, harmless.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String message) {
        // Uses the fragment's context directly, so it is meant for calls while the fragment is
        // attached.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Receives a feed item picked from the user's own posts.
     */

    public interface FeedListener {
        /**
         * Called from onPostUpdated with a FeedModel built from the chosen post and the current
         * userDetail.
         */
        void onFeedItemClicked(FeedModel feedModel);
    }


}
