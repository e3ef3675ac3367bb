// Stand-in for the Facebook SDK's AccessToken (com.facebook:facebook-core): Facebook's servers
// can't be reached here. The current token is kept in the install's SharedPreferences, so it lasts
// across starts until LoginManager.logOut(). Its string is "facebook:<user id>", with the suffix
// ":expired" when the login issued it expired; the backend stand-in reads that format. The token
// also carries the account's name and email, from which GraphRequest answers.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessToken";

    private final String token;
    final String userId;
    final String name;
    final String email;
    final boolean expired;

    public AccessToken(String userId, String name, String email, boolean expired) {
        this.token = "facebook:" + userId + (expired ? ":expired" : "");
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.expired = expired;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        // With no context this gives null, where the SDK throws when it has not been initialised.
        if (prefs == null || !prefs.contains("user_id")) {
            return null;
        }
        return new AccessToken(prefs.getString("user_id", null), prefs.getString("name", null),
                prefs.getString("email", null), prefs.getBoolean("expired", false));
    }

    /** Makes the token current on this install; null removes it. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // No change is broadcast here, so an AccessTokenTracker would not hear of it as it does
        // with the SDK.
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        if (accessToken == null) {
            prefs.edit().clear().apply();
        } else {
            prefs.edit()
                    .putString("user_id", accessToken.userId)
                    .putString("name", accessToken.name)
                    .putString("email", accessToken.email)
                    .putBoolean("expired", accessToken.expired)
                    .apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = FacebookSdk.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
