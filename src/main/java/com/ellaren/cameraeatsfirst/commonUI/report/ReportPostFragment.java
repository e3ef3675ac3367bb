/*
 * Shows a dialog where the user picks one or more reasons for reporting a feed item, optionally
 * adds a comment, and submits. Reason clicks flip one of four boolean flags, and the buttons are
 * then restyled from those flags. The submit button's enabled state is recomputed after every
 * click and every comment edit. Submitting builds a ReportRequest from the feed item and hands it
 * to a ReportSubmitter whose result comes back to this fragment. The fragment closes the progress
 * dialog, forwards the result to the outer callback and dismisses itself.
 */
package com.ellaren.cameraeatsfirst.commonUI.report;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.commonUI.report.model.ReportReasonModel;
import com.ellaren.cameraeatsfirst.commonUI.report.model.ReportRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Acts as the submitter's callback so it can close the progress dialog and itself before passing
 * the result on.
 */
public class ReportPostFragment extends DialogFragment implements ReportCallback {

    private FancyButton inappropriateButton;
    private FancyButton offensiveButton;
    private FancyButton incorrectButton;
    private FancyButton otherButton;

    private Button cancelButton;
    private Button submitButton;
    private ConstraintLayout parentLayout;
    private EditText commentField;
    private int accentColor;
    private int whiteColor;
    private int unselectedBorderColor;
    private int unselectedTextColor;

    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private FeedModel feedItem;
    private ReportCallback callback;
    private ReportSubmitter submitter;
    /**
     * One flag per reason button, read and flipped by index through isReasonSelected and
     * toggleReason.
     */
    private boolean inappropriateSelected = false;
    private boolean offensiveSelected = false;
    private boolean incorrectSelected = false;
    private boolean otherSelected = false;
    /**
     * True while the comment field holds any text; it only affects the Other reason.
     */
    private boolean commentEntered = false;

    /**
     * Index order 0 to 3 (inappropriate, offensive, incorrect, other) must match the switch cases
     * in toggleReason and isReasonSelected. The slots are filled by bindViews before any other
     * use.
     */
    private FancyButton[] reasonButtons = {
            inappropriateButton,
            offensiveButton,
            incorrectButton,
            otherButton
    };

    Context context;

    /**
     * The item is kept in the arguments Bundle, so a fragment the framework rebuilds still has it.
     */
    public static ReportPostFragment newInstance(FeedModel feedModel, ReportCallback reportCallback) {
        ReportPostFragment fragment = new ReportPostFragment();
        Bundle args = new Bundle();
        args.putSerializable("feed", feedModel);
        fragment.setArguments(args);
        fragment.callback = reportCallback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedItem = (FeedModel) getArguments().getSerializable("feed");
        // A rebuilt fragment has no callback; the hosting activity is the one that showed it.
        if (callback == null) {
            callback = (ReportCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the content view is set in onCreateDialog, so this path adds no layout of
        // its own.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return bindViews(getActivity().getLayoutInflater().inflate(R.layout.fragment_report_post, null));
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The submitter gets the application context rather than the activity, and reports back to
        // this fragment.
        submitter = new ReportSubmitterImpl(context.getApplicationContext());
        submitter.setCallback(this);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_report_post, null);
        bindViews(view);
        // Android requires window features to be requested before any content is set, so this call
        // must stay ahead of setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done here because the dialog's window exists once the dialog is shown: full width, and
        // height that fits the content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // getAttributes returns WindowManager.LayoutParams, so this cast matches the object that
        // was read.
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    private View bindViews(View view) {
        reasonButtons[0] = view.findViewById(R.id.btn_inappropriate);
        reasonButtons[1] = view.findViewById(R.id.btn_offensive);
        reasonButtons[2] = view.findViewById(R.id.btn_incorrect);
        reasonButtons[3] = view.findViewById(R.id.btn_other);
        commentField = view.findViewById(R.id.fragment_report_edittext);
        parentLayout = view.findViewById(R.id.parentLayout);
        cancelButton = view.findViewById(R.id.btnCancel);
        submitButton = view.findViewById(R.id.btnSubmit);
        progressBar = view.findViewById(R.id.fragment_report_post_progressbar);

        // The colors must be loaded before refreshReasonButtons, because it reads them.
        accentColor = ContextCompat.getColor(getContext(), R.color.color_29a9e0);
        whiteColor = ContextCompat.getColor(getContext(), R.color.white);
        unselectedBorderColor = ContextCompat.getColor(getContext(), R.color.color_b3b3b3);
        unselectedTextColor = ContextCompat.getColor(getContext(), R.color.color_666666);
        progressDialog = ProgressDialog.newInstance();

        // setBackgroundTintList exists only from API 21, so older devices keep the default
        // underline tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commentField.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.color_dbdbdb)));
        }

        styleReasonButtons();
        setReasonLabels();
        // No reason is selected yet, so this paints every button as unselected and, through
        // updateSubmitState, starts with submit disabled.
        refreshReasonButtons();
        setClickListeners();

        addCommentWatcher();

        return view;
    }

    private void addCommentWatcher() {
        commentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Any non-empty text counts, including whitespace only; for example " " with Other
                // selected enables submit.
                if (!text.isEmpty()) {
                    if (!commentEntered) commentEntered = true;
                } else {
                    commentEntered = false;
                }
                updateSubmitState();
            }
        });
    }

    private void setClickListeners() {
        for (int i = 0; i < reasonButtons.length; i++) {
            // Each button stores its array index as its tag, so one listener body can tell which
            // flag to flip.
            reasonButtons[i].setTag(i);
            reasonButtons[i].setOnClickListener((view) -> {
                int index = (int) view.getTag();
                toggleReason(index);
                // The refresh after the toggle restyles every button and recomputes whether submit
                // is enabled.
                refreshReasonButtons();
            });
        }

        cancelButton.setOnClickListener((view) -> {
            AppUtils.recordTimedEvent("OnTapReportCancel");
            dismiss();
        });

        submitButton.setOnClickListener((view) -> {
            AppUtils.recordTimedEvent("onTapFeedReportSubmit");
            submitReport();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            // The fade animation is applied only when the dialog has a window.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_fade_animation);
        }
    }

    private void styleReasonButtons() {
        for (FancyButton button : reasonButtons) {
            button.setBorderWidth(1);
            button.setRadius(10);
        }
    }

    private void setReasonLabels() {
        reasonButtons[0].setText(getString(R.string.str_report_inappropriate));
        reasonButtons[1].setText(getString(R.string.str_report_offensive));
        reasonButtons[2].setText(getString(R.string.str_report_incorrect));
        reasonButtons[3].setText(getString(R.string.str_report_other));
    }

    @SuppressWarnings("deprecation")
    private void refreshReasonButtons() {
        for (int i = 0; i < reasonButtons.length; i++) {
            // A selected button has a white border and text on an accent background. An unselected
            // one has a grey border and grey text on white.
            reasonButtons[i].setBorderColor(isReasonSelected(i) ? whiteColor : unselectedBorderColor);
            reasonButtons[i].setBackgroundColor(isReasonSelected(i) ? accentColor : whiteColor);
            reasonButtons[i].setTextColor(isReasonSelected(i) ? whiteColor : unselectedTextColor);
        }
        updateSubmitState();
    }

    private void toggleReason(int index) {
        // Index 3, and any index not listed, toggles Other.
        switch (index) {
            case 0:
                inappropriateSelected = !inappropriateSelected;
                break;
            case 1:
                offensiveSelected = !offensiveSelected;
                break;
            case 2:
                incorrectSelected = !incorrectSelected;
                break;
            default:
                otherSelected = !otherSelected;
                break;
        }

    }

    private boolean isReasonSelected(int index) {
        boolean selected = false;
        switch (index) {
            case 0:
                selected = inappropriateSelected;
                break;
            case 1:
                selected = offensiveSelected;
                break;
            case 2:
                selected = incorrectSelected;
                break;
            default:
                selected = otherSelected;
                break;
        }
        return selected;
    }

    private void updateSubmitState() {
        // Enable submit button only if a reason is selected
        // Or if "Other" is selected, then check if comment is not empty
        submitButton.setEnabled(inappropriateSelected || offensiveSelected || incorrectSelected || otherSelected && commentEntered);
        // Because && binds tighter than ||, a comment matters only when Other is the sole reason.
        // Other selected with an empty comment gives disabled submit and grey text; typing one
        // character enables it with accent text.
        submitButton.setTextColor(submitButton.isEnabled() ? accentColor : unselectedBorderColor);
    }

    private void showProgress() {
        if (progressDialog != null) {
            // The dialog is shown under an empty tag, in the activity's fragment manager.
            progressDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        // Submit stays disabled for the rest of this dialog's life, because success and error both
        // dismiss the fragment.
        submitButton.setEnabled(false);
    }

    private void submitReport() {
        showProgress();

        // The arguments follow the constructor's order (inappropriate, incorrect, offensive),
        // which differs from the button order. No flag is passed for Other, and the comment text
        // is sent whatever reasons are selected.
        ReportReasonModel reportReasonModel = new ReportReasonModel(inappropriateSelected,
                incorrectSelected,
                offensiveSelected,
                commentField.getText().toString());

        // The reporting user id is left null here; the submitter fills it in before sending.
        ReportRequest request = new ReportRequest(feedItem.getMealId(),
                null,
                feedItem.getUserId(),
                reportReasonModel);

        submitter.submitReport(request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onReportSuccess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The outer callback is the one given to newInstance, or the hosting activity after a
        // rebuild.
        callback.onReportSuccess();
        dismiss();
    }

    @Override
    public void onReportError(String err) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        callback.onReportError(err);
        dismiss();
    }
}
