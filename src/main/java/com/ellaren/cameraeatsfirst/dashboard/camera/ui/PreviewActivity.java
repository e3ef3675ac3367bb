/*
 * Shows the current result image from ResultHolder as a square preview as wide as the screen, and
 * lets the user crop it, go back, or continue. onCreate gets the presenter from the app component
 * and attaches this activity as its PreviewView, so the presenter can drive progress, the Next
 * button, error toasts and navigation. Next asks the presenter to loadPreview. openPostActivity
 * starts PostActivity with request code 103, and an OK result with data is passed up to this
 * activity's own caller. Back and crop both reset the presenter before leaving.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.camera.presenter.PreviewContract;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.ResultHolder;

import javax.inject.Inject;

public class PreviewActivity extends AppCompatActivity implements PreviewView {

  @Inject
  PreviewContract presenter;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview);
    ((App) getApplicationContext())
        .getAppComponent()
        .inject(this);

    // Needs the inject call above to have filled presenter first; reversing the two would throw a
    // NullPointerException.
    presenter.attachView(this);

    Window window = getWindow();

    // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
    // bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
    }
    // The views must be bound before setSquareImageHeight, which reads previewImage's layout
    // params.
    previewImage = findViewById(R.id.camera_img_preview);

    progressBar = findViewById(R.id.camera_preview_progressbar);
    cropButton = findViewById(R.id.camera_btn_crop);
    backButton = findViewById(R.id.camera_btn_back);
    nextButton = findViewById(R.id.camera_preview_btn_next);

    //setheight of image view same as width of screen
    setSquareImageHeight();


    cropButton.setOnClickListener(v -> {
      // The crop replaces the image, so results for the old one are dropped.
      presenter.reset();
      Intent intent = new Intent(activity, ImageCropActivity.class);
      startActivity(intent);
    });

    backButton.setOnClickListener(v -> onBackPressed());

    // Next stays enabled here; only showProgress disables it.
    nextButton.setOnClickListener(v -> {
      progressBar.setVisibility(View.VISIBLE);
      if (presenter != null) {
        presenter.loadPreview();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every resume returns to the idle state, so coming back from the crop or post screen does not
    // leave the spinner showing or Next disabled.
    progressBar.setVisibility(View.GONE);
    nextButton.setEnabled(true);


    // Loaded on every resume, so the preview shows whatever ResultHolder holds at that moment.
    Glide.with(getApplicationContext())
        .load(ResultHolder.getResult())
        .into(previewImage);

  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches attachView in onCreate.
    presenter.detachView();
  }

  @Override
  public void onBackPressed() {
    presenter.reset();
    super.onBackPressed();
  }

  View cropButton;
  View nextButton;
  View backButton;
  ImageView previewImage;
  ProgressBar progressBar;
  /**
   * Used by the crop listener as the Intent's context.
   */
  Activity activity = this;

  private void setSquareImageHeight() {
    ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
    // Sets the height to the display width in pixels, so on a 1080-pixel-wide screen the image is
    // 1080 high and square when it fills the width.
    layoutParams.height = getWindowManager().getDefaultDisplay().getWidth();
    previewImage.setLayoutParams(layoutParams);
  }

  @Override
  public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
    nextButton.setEnabled(false);
  }

  @Override
  public void openPostActivity(Bundle bundle) {
    Intent  intent = new Intent(this, PostActivity.class);
    // The whole Bundle is nested as one extra under "restaurants".
    intent.putExtra("restaurants", bundle);
    // Code 103 is the one onActivityResult checks.
    startActivityForResult(intent, 103);
  }

  @Override
  public void showError(String msg) {
    // Makes Next usable again for a retry but leaves the progress bar alone; hideProgress handles
    // that.
    nextButton.setEnabled(true);
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void enableNext() {
    nextButton.setEnabled(true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled result or one without data leaves the preview open.
    if (requestCode == 103 && resultCode == RESULT_OK && data != null) {
      // Passes PostActivity's data on as this activity's result and closes the preview.
      setResult(RESULT_OK, data);
      finish();
    }
  }
}
