/*
 * Receiver for a text result that a presenter shows to the user.
 */
package com.ellaren.cameraeatsfirst.dashboard.dummy.view;

public interface ResultView {

    void showMessage(String message);
}
