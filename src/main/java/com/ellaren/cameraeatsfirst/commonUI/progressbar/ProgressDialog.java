/*
 * Wraps a bare platform ProgressBar in a DialogFragment. newInstance sets it non-cancelable, so
 * the caller shows it and later closes it with dismiss().
 */
package com.ellaren.cameraeatsfirst.commonUI.progressbar;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while a request runs. The user cannot dismiss it; the caller does.
 */
public class ProgressDialog extends DialogFragment {

    public static ProgressDialog newInstance() {
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before setContentView on the next line, because Android throws
        // once a window's content has been set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        // The transparent background replaces the default dialog frame, leaving only the spinner
        // visible over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
