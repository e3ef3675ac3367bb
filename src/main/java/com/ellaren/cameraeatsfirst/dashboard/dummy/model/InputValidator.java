/*
 * Contract for checking a string and reporting the outcome through a callback.
 */
package com.ellaren.cameraeatsfirst.dashboard.dummy.model;

public interface InputValidator {

    void validate(String input, ValidationCallback callback);

    interface ValidationCallback {
        void onSuccess();
        void onFailure();
    }
}
