/*
 * Connects a ResultView to an InputValidator by passing itself as the callback, so each validate
 * call ends in exactly one of onSuccess or onFailure, which writes a fixed word to the view.
 */
package com.ellaren.cameraeatsfirst.dashboard.dummy.presenter;

import com.ellaren.cameraeatsfirst.dashboard.dummy.model.InputValidator;
import com.ellaren.cameraeatsfirst.dashboard.dummy.view.ResultView;

public class InputPresenter implements InputValidator.ValidationCallback {

    private ResultView view;
    private InputValidator validator;

    public InputPresenter(ResultView view, InputValidator validator) {
        this.view = view;
        this.validator = validator;
    }

    public void validate(String input) {
        validator.validate(input, this);
    }

    /**
     * After this the view reference is null, so it must run only when no more results will be
     * delivered, such as when the activity is destroyed.
     */
    public void detachView() {
        view = null;
    }

    @Override
    public void onSuccess() {
        view.showMessage("success");
    }

    @Override
    public void onFailure() {
        view.showMessage("failed");
    }
}
