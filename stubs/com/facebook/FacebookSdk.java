// Stand-in for the Facebook Android SDK's FacebookSdk (com.facebook:facebook-core), which needs
// Facebook's servers and app. Its context is the running application (the SDK initialises itself
// at app start), else the one the app initialises it with.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        Context application = ActivityThread.currentApplication();
        // This can give null, where the SDK throws when it has not been initialised.
        return application != null ? application : applicationContext;
    }
}
