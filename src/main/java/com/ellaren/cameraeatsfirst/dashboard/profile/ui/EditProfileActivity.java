/*
 * Fills a profile form from the stored UserProfile values and forwards each user action to an
 * EditProfilePresenter, which talks back through the ProfileView methods. onCreate creates the
 * presenter before bindViews, which binds every view, fills them through loadProfile and
 * showSocialState, then attaches listeners. Each of the three social networks has a link view, an
 * icon, an options group and a visibility icon; linked networks show the active icon and options,
 * unlinked ones the link view. getUserProfile and hasName expose the edited fields, onSaved
 * finishes the screen, and a new picture comes back from CameraActivity under request code 5001
 * while other activity results go to the presenter.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserProfileData;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.EditProfilePresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileEditPresenter;
import com.ellaren.cameraeatsfirst.utils.UserProfile;

import java.io.File;

public class EditProfileActivity extends AppCompatActivity implements ProfileView {

    private ProgressDialog progressDialog;
    private ImageView profilePicView;
    private ImageView closeButton;
    private TextView saveView;
    private EditText nameInput, websiteInput, bioInput;
    private TextView instagramLinkView, twitterLinkView, facebookLinkView;
    private ImageView instagramDeleteView, twitterDeleteView, facebookDeleteView;
    /**
     * Shown instead of the matching link view while a network is linked.
     */
    private View instagramOptions, twitterOptions, facebookOptions;
    private ImageView instagramIcon, twitterIcon, facebookIcon;
    /**
     * Eye icons for a linked network's visibility; showVisibility sets their view or view_inactive
     * drawable.
     */
    private ImageView instagramVisibility, twitterVisibility, facebookVisibility;

    /**
     * Package-private; assigned once in onCreate and used by every click listener.
     */
    EditProfilePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Created before bindViews so every listener attached there already has a presenter to
        // call; it receives the application context rather than the activity.
        presenter = new ProfileEditPresenter(getApplicationContext());
        presenter.setView(this);
        bindViews();
    }

    /**
     * Looks up every view first and only then fills and wires them; moving loadProfile or a
     * listener before its lookup would hit a null field.
     */
    private void bindViews() {
        progressDialog = ProgressDialog.newInstance();
        profilePicView = (ImageView) findViewById(R.id.edit_profile_profile_pic);
        saveView = (TextView) findViewById(R.id.edit_profile_edit_save);
        closeButton = (ImageView) findViewById(R.id.edit_profile_edit_close);
        nameInput = (EditText) findViewById(R.id.content_edit_profile_name_tv);
        websiteInput = (EditText) findViewById(R.id.content_edit_profile_website_tv);
        bioInput = (EditText) findViewById(R.id.content_edit_profile_bio_tv);
        instagramLinkView = (TextView) findViewById(R.id.social_link_instagram);
        twitterLinkView = (TextView) findViewById(R.id.social_link_twitter);
        facebookLinkView = (TextView) findViewById(R.id.social_link_fb);
        instagramDeleteView = (ImageView) findViewById(R.id.social_delete_link_instagram);
        twitterDeleteView = (ImageView) findViewById(R.id.social_delete_link_twitter);
        facebookDeleteView = (ImageView) findViewById(R.id.social_delete_link_fb);
        instagramOptions = findViewById(R.id.social_linked_options_instagram);
        twitterOptions = findViewById(R.id.social_linked_options_twitter);
        facebookOptions = findViewById(R.id.social_linked_options_fb);
        instagramIcon = (ImageView) findViewById(R.id.social_icon_instagram);
        twitterIcon = (ImageView) findViewById(R.id.social_icon_twitter);
        facebookIcon = (ImageView) findViewById(R.id.social_icon_fb);
        facebookVisibility = (ImageView) findViewById(R.id.social_visible_fb);
        instagramVisibility = (ImageView) findViewById(R.id.social_visible_instagram);
        twitterVisibility = (ImageView) findViewById(R.id.social_visible_twitter);

        // Runs after every view lookup above, since loadProfile and showSocialState write to those
        // fields.
        loadProfile();
        setSaveClickListener();
        setCloseClickListener();
        setProfilePicClickListener();
        setSocialClickListeners();
    }

    /**
     * Every listener only forwards to the presenter: link views start a login, delete icons a
     * logout and eye icons a visibility toggle; the anonymous classes and lambdas here behave the
     * same.
     */
    private void setSocialClickListeners() {
        instagramLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onInstagramLogin();
            }
        });

        twitterLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onTwitterLogin();
            }
        });

        facebookLinkView.setOnClickListener(view -> presenter.onFacebookLogin());
        instagramDeleteView.setOnClickListener(view -> presenter.onInstagramLogout());
        twitterDeleteView.setOnClickListener(view -> presenter.onTwitterLogout());
        facebookDeleteView.setOnClickListener(view -> presenter.onFacebookLogout());
        facebookVisibility.setOnClickListener(view -> presenter.toggleFacebook());
        instagramVisibility.setOnClickListener(view -> presenter.toggleInstagram());
        twitterVisibility.setOnClickListener(view -> presenter.toggleTwitter());
    }

    /**
     * network is a network key: "instagram", "twitter" or "facebook". Any other value changes
     * nothing, and a null network throws. When linked, the active icon and options show; when
     * unlinked, the link button shows.
     */
    @Override
    public void showLinkState(String network, boolean linked) {
        // The branches are exclusive, so at most one network's row changes per call.
        if (network.equals("instagram")){
            if (linked){
                instagramIcon.setImageResource(R.drawable.insta_active);
                instagramLinkView.setVisibility(View.GONE);
                instagramOptions.setVisibility(View.VISIBLE);
            } else {
                instagramIcon.setImageResource(R.drawable.insta_inactive);
                instagramLinkView.setVisibility(View.VISIBLE);
                instagramOptions.setVisibility(View.GONE);
            }
        } else if (network.equals("twitter")) {
            if (linked) {
                twitterIcon.setImageResource(R.drawable.twitter_active);
                twitterLinkView.setVisibility(View.GONE);
                twitterOptions.setVisibility(View.VISIBLE);
            } else {
                twitterIcon.setImageResource(R.drawable.twitter_inactive);
                twitterLinkView.setVisibility(View.VISIBLE);
                twitterOptions.setVisibility(View.GONE);
            }

        } else if (network.equals("facebook")) {
            if(linked) {
                facebookIcon.setImageResource(R.drawable.fb_active);
                facebookLinkView.setVisibility(View.GONE);
                facebookOptions.setVisibility(View.VISIBLE);
            } else {
                facebookIcon.setImageResource(R.drawable.fb_inactive);
                facebookLinkView.setVisibility(View.VISIBLE);
                facebookOptions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same keys as showLinkState. visible shows the view drawable, otherwise
     * view_inactive. An unknown key matches none of the ifs.
     */
    @Override
    public void showVisibility(String network, boolean visible) {
        // Three separate ifs rather than an else chain; since the keys differ, only one can match.
        if (network.equals("facebook")) {
            if (visible) {
                facebookVisibility.setImageResource(R.drawable.view);
            } else {
                facebookVisibility.setImageResource(R.drawable.view_inactive);
            }
        }
        if (network.equals("instagram")) {
            if (visible) {
                instagramVisibility.setImageResource(R.drawable.view);
            } else {
                instagramVisibility.setImageResource(R.drawable.view_inactive);
            }
        }
        if (network.equals("twitter")) {
            if (visible) {
                twitterVisibility.setImageResource(R.drawable.view);
            } else {
                twitterVisibility.setImageResource(R.drawable.view_inactive);
            }
        }
    }

    private void loadProfile() {
        // Glide shows profile_inactive while the stored image URL loads, and dontAnimate skips the
        // fade-in.
        Glide.with(this).load(UserProfile.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.profile_inactive)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(profilePicView);
        // Joins first and last name with one space: "A" and "" give "A ", which getUserProfile
        // later trims to "A".
        nameInput.setText(UserProfile.getFirstName() + " " + UserProfile.getLastName());
        websiteInput.setText(UserProfile.getWebsite());
        bioInput.setText(UserProfile.getBio());
        showSocialState();
    }

    /**
     * Sets the same icon and views as showLinkState would, but from stored profile data instead of
     * a presenter callback.
     */
    private void showSocialState() {
        // Instagram and Twitter count as linked when a user name is present. The visibility
        // state is applied only to linked networks.
        if (UserProfile.getInstagramInfo().getUserName() != null){
            instagramIcon.setImageResource(R.drawable.insta_active);
            instagramLinkView.setVisibility(View.GONE);
            instagramOptions.setVisibility(View.VISIBLE);
            // A public account shows the view drawable and a private one view_inactive; the same
            // rule is repeated for each network.
            if (!UserProfile.getInstagramInfo().isPrivate()){
                showVisibility("instagram", true);
            } else {
                showVisibility("instagram", false);
            }
        } else {
            instagramIcon.setImageResource(R.drawable.insta_inactive);
            instagramLinkView.setVisibility(View.VISIBLE);
            instagramOptions.setVisibility(View.GONE);
        }

        if (UserProfile.getTwitterInfo().getUserName() != null) {
            twitterIcon.setImageResource(R.drawable.twitter_active);
            twitterLinkView.setVisibility(View.GONE);
            twitterOptions.setVisibility(View.VISIBLE);
            if (!UserProfile.getTwitterInfo().isPrivate()){
                showVisibility("twitter", true);
            } else {
                showVisibility("twitter", false);
            }
        } else {
            twitterIcon.setImageResource(R.drawable.twitter_inactive);
            twitterLinkView.setVisibility(View.VISIBLE);
            twitterOptions.setVisibility(View.GONE);
        }

        // Facebook needs more than a non-null user name: the stored value must also contain
        // "http", so a value without it shows the unlinked state.
        if (UserProfile.getFacebookInfo().getUserName() != null && (UserProfile.getFacebookInfo().getUserName()
                .contains("http"))) {
            facebookIcon.setImageResource(R.drawable.fb_active);
            facebookLinkView.setVisibility(View.GONE);
            facebookOptions.setVisibility(View.VISIBLE);
            if(!UserProfile.getFacebookInfo().isPrivate()){
                showVisibility("facebook", true);
            } else {
                showVisibility("facebook", false);
            }
        } else {
            facebookIcon.setImageResource(R.drawable.fb_inactive);
            facebookLinkView.setVisibility(View.VISIBLE);
            facebookOptions.setVisibility(View.GONE);
        }
    }

    private void setProfilePicClickListener() {
        profilePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit_profile extra is passed to CameraActivity, and request code 5001 must
                // match the checks in onActivityResult.
                Intent intent = new Intent(view.getContext(), CameraActivity.class);
                intent.putExtra("edit_profile", true);
                startActivityForResult(intent, 5001);
            }
        });
    }

    private void setCloseClickListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through normal back handling; nothing is sent to the presenter, so
                // unsaved edits are dropped.
                EditProfileActivity.this.onBackPressed();
            }
        });
    }

    private void setSaveClickListener() {
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save only asks the presenter; the screen closes only in onSaved.
                presenter.onSave();
            }
        });
    }

    @Override
    public void showLoading() {
        // The single dialog instance from bindViews is shown each time, with an empty fragment
        // tag.
        if (progressDialog != null) {
            progressDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaved() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter is detached on each stop, while setView is called only once, in onCreate.
        presenter.onDetach();
    }

    @Override
    public UserProfileData getUserProfile() {
        // Builds a new object on each call; a null text becomes an empty string and everything
        // else is trimmed, so "  My Name " is stored as "My Name".
        UserProfileData profile = new UserProfileData();
        profile.setName(nameInput.getText() != null
                ? nameInput.getText().toString().trim() : "");
        profile.setWebsite(websiteInput.getText() != null
                ? websiteInput.getText().toString().trim() : "");
        profile.setBio(bioInput.getText() != null
                ? bioInput.getText().toString().trim() : "");
        return profile;
    }

    @Override
    public boolean hasName() {
        // Whitespace-only input counts as no name: "   " trims to length 0 and returns false.
        return nameInput.getText() != null && nameInput.getText().toString().trim().length() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data for request 5001 updates the picture; a 5001 result
        // that was cancelled or carried no data is ignored, and any other request code is passed
        // to the presenter.
        if (requestCode == 5001
                && resultCode == Activity.RESULT_OK && data != null) {
            String filePath = data.getStringExtra("file_path");
            File image = new File(filePath);
            // The preview updates only when the file exists, but the presenter receives the path
            // in either case.
            if (image.exists()) {
                Glide.with(getApplicationContext()).load(image).into(profilePicView);
            }
            presenter.onImagePicked(filePath);
        } else if (requestCode == 5001) {
            // picture request cancelled or returned no data
        } else {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
