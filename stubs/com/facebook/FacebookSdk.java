// Stand-in for the Facebook Android SDK's FacebookSdk (com.facebook:facebook-core), which needs
// Facebook's servers and app. It keeps the application context the app initialises it with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
