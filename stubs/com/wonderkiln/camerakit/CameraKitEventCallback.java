// Stand-in for CameraKit's CameraKitEventCallback (com.wonderkiln:camerakit), which isn't served
// here: receives what the camera produced.
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T> {

    void callback(T event);
}
