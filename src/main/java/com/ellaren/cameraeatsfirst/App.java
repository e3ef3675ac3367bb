/*
 * Builds the Dagger component once in onCreate from an AppModule wrapping this application, and
 * keeps one EventState and one TextState for the whole process. Screens reach all three through
 * the application context. FollowUnfollowListFragment, for example, injects itself through
 * getAppComponent and observes getAppUtils.
 */
package com.ellaren.cameraeatsfirst;

import android.app.Application;

import com.ellaren.cameraeatsfirst.di.AppComponent;
import com.ellaren.cameraeatsfirst.di.AppModule;
import com.ellaren.cameraeatsfirst.di.DaggerAppComponent;
import com.ellaren.cameraeatsfirst.utils.observable.EventState;
import com.ellaren.cameraeatsfirst.utils.observable.TextState;

/**
 * Builds the dependency graph and holds the app-wide event hubs that screens observe.
 */
public class App extends Application {

    private AppComponent appComponent;

    private EventState appUtils = new EventState();

    private TextState appHelpers = new TextState();

    @Override
    public void onCreate() {
        super.onCreate();
        // The component is built here rather than at field initialisation because the module needs
        // this application instance, so getAppComponent returns null until onCreate has run.
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public EventState getAppUtils() {
        return appUtils;
    }

    public TextState getAppHelpers() {
        return appHelpers;
    }
}
