/*
 * Supplies the Application handed to the constructor, plus an ImageDetectionManager and a
 * UserProfile built on each call.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.common.model.UserProfile;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;

/**
 * The only module built from outside: it carries the Application into the graph.
 */
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * Returns the constructor's Application unchanged; if it was null, ProvideApplicationFactory
     * rejects it with a NullPointerException.
     */
    public Application provideApplication() {
        return application;
    }

    /**
     * ImageDetectionManager casts its context to App, so it is given the Application itself.
     */
    public ImageDetectionManager provideImageDetectionManager(Application application) {
        return new ImageDetectionManager(application);
    }

    /**
     * Built with the no-argument constructor, so it starts with whatever defaults UserProfile
     * gives.
     */
    public UserProfile provideUserProfile() {
        return new UserProfile();
    }
}
