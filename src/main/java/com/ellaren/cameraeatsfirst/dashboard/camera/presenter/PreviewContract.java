/*
 * Calls a preview presenter answers: attach or detach a view, start loading results, and clear
 * cached request results.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.presenter;

import com.ellaren.cameraeatsfirst.dashboard.camera.ui.PreviewView;

public interface PreviewContract {
    void attachView(PreviewView view);
    void detachView();
    void loadPreview();
    void reset();
}
