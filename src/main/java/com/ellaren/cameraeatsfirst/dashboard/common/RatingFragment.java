/*
 * Dialog form of the same rating flow. newInstance stores the FeedModel in the arguments, and
 * onCreate reads it back. onCreateDialog creates a CommonReviewPresenter, attaches this fragment
 * as its view, inflates the layout and wires the stars and buttons. Submit writes the whole-star
 * rating and trimmed review into the feed and submits it. A save or a conflict dismisses the
 * dialog and then forwards the result to the hosting activity, which must implement
 * RatingListener. The emoticon follows the star count as it changes.
 */
package com.ellaren.cameraeatsfirst.dashboard.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

public class RatingFragment extends DialogFragment implements ReviewView {

  ReviewContract submitter;
  FeedModel feed;
  RatingListener listener;
  Context context;
  View rootView;


  private ProgressBar progressBar;
  private SimpleRatingBar ratingBar;
  private Button submitButton;
  private EditText reviewEdit;
  private Button cancelButton;
  private ImageView emoticonImage;

  public static RatingFragment newInstance(FeedModel feed) {
    RatingFragment fragment = new RatingFragment();
    // Kept in the arguments Bundle, so a fragment the framework rebuilds still has the feed.
    Bundle args = new Bundle();
    args.putSerializable("feed", feed);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Assumes creation through newInstance; without arguments, getArguments returns null and this
    // line throws.
    feed = (FeedModel) getArguments().getSerializable("feed");
  }

  public interface RatingListener {
    void onRatingSaved(FeedModel feed);
    void onRatingConflict(String msg, FeedModel feedModel);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    context = getActivity();

    submitter = new CommonReviewPresenter(context.getApplicationContext());
    // Paired with detachView in onDestroy.
    submitter.attachView(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Null parent, because the AlertDialog supplies the container for the view.
    rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_rating, null);
    builder.setView(rootView);
    progressBar = rootView.findViewById(R.id.rating_fragment_progressbar);
    // The progress bar stays hidden until a submit begins.
    progressBar.setVisibility(View.GONE);

    ratingBar = rootView.findViewById(R.id.rating_content_stars_ratingBar);
    emoticonImage = rootView.findViewById(R.id.rating_content_stars_emoticon);
    submitButton = rootView.findViewById(R.id.btnSubmit);
    reviewEdit = rootView.findViewById(R.id.rating_content_edit_reviews);
    cancelButton = rootView.findViewById(R.id.btnCancel);

    setupRatingListener();
    setupButtons();

    builder.setCancelable(false);


    return builder.create();
  }

  public void setupButtons() {
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only a positive star value is submitted; the cast below drops fractions, so 4.5 is
        // stored as 4.
        if (ratingBar.getRating() > 0) {
          AppUtils.recordTimedEvent("ratingSubmitted");
          showProgress();
          int rating = (int) ratingBar.getRating();
          String review = reviewEdit.getText().toString().trim();
          feed.setRating(rating);
          feed.setReview(review.trim());

          submitter.submitReview(feed);
        } else {
          Toast.makeText(rootView.getContext(), "Please add rating", Toast.LENGTH_SHORT).show();
        }
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.recordTimedEvent("rateDishLater");
        // Closes without submitting and without notifying the listener.
        dismiss();
      }
    });
  }

  public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  public void hideProgressAndDismiss() {
    progressBar.setVisibility(View.GONE);
    dismiss();
  }

  public void setupRatingListener() {

    emoticonImage.setImageResource(R.drawable.unrated);

    ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {

        // The float is cast first, so 2.5 shows the bad face. Values outside 1 to 5 match no case
        // and keep the current image.
        switch((int)rating) {

          case 1:
          case 2:
            emoticonImage.setImageResource(R.drawable.bad);
            break;

          case 3:
            emoticonImage.setImageResource(R.drawable.ok);
            break;

          case 4:
          case 5:
            emoticonImage.setImageResource(R.drawable.good);
            break;
        }
      }
    });
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException unless the host activity implements RatingListener.
    listener = (RatingListener) getActivity();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onReviewSaved(FeedModel feed ) {
    // The dialog is dismissed before the listener runs.
    hideProgressAndDismiss();
    if (listener != null) {
      listener.onRatingSaved(feed);
    }
  }

  @Override
  public void onRatingConflict(String msg, FeedModel feed ) {
    hideProgressAndDismiss();
    if (listener != null) {
      listener.onRatingConflict(msg, feed);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    submitter.detachView();
  }

  @Override
  public void showError(String msg) {
    // Posted to the main looper so the presenter can call this from any thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
          Toast.makeText(reviewEdit.getContext(), msg, Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public void hideProgress() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Unlike hideProgressAndDismiss, this keeps the dialog open so the user can retry.
        progressBar.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public void setFeed(FeedModel feedModel) {
    // Replaces the feed that the next submit fills in and sends.
    this.feed = feedModel;
  }
}
