/*
 * Hosts the settings screen, which opens the edit profile and about screens and starts a logout.
 * The logout presenter exists only after the logout row is tapped. It drives this activity through
 * showLoading, hideLoading and navigateToLogin, and it is detached in onDestroy.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.LogoutPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileTabPresenter;
import com.ellaren.cameraeatsfirst.login.LoginActivity;

/**
 * Settings of the own profile: edit profile, about, and log out.
 */
public class ProfileSettingActivity extends AppCompatActivity implements ProfileSettingView {

    private ProgressDialog progressDialog;
    private ProfileTabPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One dialog instance is reused by every showLoading and hideLoading call, so the isAdded
        // checks below refer to this same fragment.
        progressDialog = ProgressDialog.newInstance();

        findViewById(R.id.profile_setting_edit_profile).setOnClickListener(view ->
                startActivity(new Intent(this, EditProfileActivity.class)));
        findViewById(R.id.profile_setting_about).setOnClickListener(view ->
                startActivity(new Intent(this, AboutActivity.class)));
        findViewById(R.id.profile_setting_logout).setOnClickListener(view -> {
            // Built only when logout is tapped, so presenter stays null until then, and onDestroy
            // has to check it.
            presenter = new LogoutPresenter(getApplicationContext());
            presenter.setView(this);
            presenter.onAttach();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the user never tapped logout, so there is nothing to detach.
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like Back and returns to whichever screen opened settings;
        // returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void showLoading() {
        // The isAdded guard stops a second showLoading from showing the same dialog fragment again
        // while it is already on screen.
        if (!progressDialog.isAdded()) {
            progressDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void hideLoading() {
        // Dismissing only when added means hideLoading with no dialog showing does nothing.
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the login
        // screen cannot return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
