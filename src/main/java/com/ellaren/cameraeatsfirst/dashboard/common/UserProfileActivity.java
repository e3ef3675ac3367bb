/*
 * Full-screen host for a MyProfileFragment showing the profile passed as the "userProfileModel"
 * parcelable extra, with the action bar hidden. If there are no extras, the fragment receives a
 * null profile. Feed item clicks coming back from the fragment are ignored.
 */
package com.ellaren.cameraeatsfirst.dashboard.common;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;

public class UserProfileActivity extends AppCompatActivity implements MyProfileFragment.FeedListener {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_profile);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.hide();
    }
    Bundle extras = getIntent().getExtras();

    if (extras != null) {
      profile = extras.getParcelable("userProfileModel");
    }

    MyProfileFragment fragment = MyProfileFragment.newInstance(true, this, false, profile);
    getSupportFragmentManager()
        .beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_NONE)
        .replace(R.id.main_framelayout, fragment, 0+"")
        .commit();
    // Runs the commit now instead of later, so the fragment is in place when onCreate returns.
    getSupportFragmentManager().executePendingTransactions();
  }

  private UserProfileModel profile;

  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }


  @Override
  public void onFeedItemClicked(FeedModel feedModel) {

  }
}
