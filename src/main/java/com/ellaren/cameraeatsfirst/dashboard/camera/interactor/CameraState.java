/*
 * Holds no state; CameraPresenter creates a new instance in each attachView call.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.interactor;

public class CameraState {
}
