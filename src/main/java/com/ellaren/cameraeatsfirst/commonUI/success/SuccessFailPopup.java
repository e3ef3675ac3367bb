/*
 * Builds its dialog from fragment_success_fail_popup and fills the icon and text from the argument
 * bundle that newInstance writes. Icon and message live in the fragment arguments rather than in
 * fields, so they are still there when Android recreates the fragment and onCreateDialog reads
 * them again.
 */
package com.ellaren.cameraeatsfirst.commonUI.success;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;

/**
 * Shows an icon with a short message, for example after a report was sent. A tap closes it.
 */
public class SuccessFailPopup extends DialogFragment {

    /**
     * These bundle keys are shared by newInstance and onCreateDialog, so both must use the same
     * strings.
     */
    private static final String ARG_ICON = "icon";
    private static final String ARG_MESSAGE = "message";

    public static SuccessFailPopup newInstance(@DrawableRes int icon, String message) {
        SuccessFailPopup popup = new SuccessFailPopup();
        Bundle args = new Bundle();
        args.putInt(ARG_ICON, icon);
        args.putString(ARG_MESSAGE, message);
        popup.setArguments(args);
        return popup;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The view is inflated with a null parent because the dialog takes it as its content, so
        // the root's own layout params are not applied.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_success_fail_popup, null);
        ((ImageView) view.findViewById(R.id.success_fail_icon)).setImageResource(getArguments().getInt(ARG_ICON));
        ((TextView) view.findViewById(R.id.success_fail_message)).setText(getArguments().getString(ARG_MESSAGE));
        // The listener sits on the root view, so a tap anywhere on the content dismisses the
        // popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This must come before setContentView on the next line, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
