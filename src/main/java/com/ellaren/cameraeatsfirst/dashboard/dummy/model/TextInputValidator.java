/*
 * Rejects null or zero-length input and accepts anything else, answering synchronously through the
 * callback.
 */
package com.ellaren.cameraeatsfirst.dashboard.dummy.model;

import android.text.TextUtils;

public class TextInputValidator  implements InputValidator {
    @Override
    public void validate(String input, ValidationCallback callback) {
        // TextUtils.isEmpty treats null and "" alike, so a string of spaces counts as valid and
        // reaches onSuccess.
        if (TextUtils.isEmpty(input)) {
            callback.onFailure();
        } else {
            callback.onSuccess();
        }
    }
}
