// Stand-in for Firebase Instance ID (firebase-iid): Firebase Cloud Messaging's servers are not
// reachable from these machines. The token is made once per install and kept in the app's
// SharedPreferences; when it is made, the app's FirebaseInstanceIdService is started with
// INSTANCE_ID_EVENT, as FCM does, so its onTokenRefresh runs.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class FirebaseInstanceId {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /**
     * Never throws here, unlike the real call when no default FirebaseApp is set up.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null while no application runs, as while FCM has not handed out a token yet. */
    public synchronized String getToken() {
        // The real library learns the application context when the app starts; here it is asked for.
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // Made at once on the caller's thread with a disk commit, where the real getToken
            // returns null until a token is fetched in the background.
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
            Intent event = new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(app.getPackageName());
            for (ResolveInfo service : app.getPackageManager().queryIntentServices(event, 0)) {
                app.startService(new Intent(event).setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
            }
        }
        return token;
    }
}
