// Part of the stand-in for Google Play services' sign-in (play-services-auth): the Google Play
// services app, its account picker and Google's sign-in servers are not on these machines.
// The picker: the sign-in intent carries the account that a run or test chose beforehand with
// setAccountToPick (as the picker would answer), so the result intent (the sign-in intent handed
// back as the activity result's data) holds it; no chosen account means the user cancelled.
// The install: an account read from a successful result is kept in SharedPreferences until sign-out.
// Tokens use the shared format "google:<email>", with ":expired" appended when issued expired.
package com.google.android.gms.auth.api.signin.internal;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class SignInStore {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;

    private static String pickEmail;
    private static boolean pickExpired;

    private SignInStore() {
    }

    /**
     * Chooses the account the stand-in picker answers with from now on; a null email makes the
     * user cancel. A token issued expired ends in ":expired" until a silent sign-in renews it.
     */
    public static synchronized void setAccountToPick(String email, boolean tokenExpired) {
        pickEmail = email;
        pickExpired = tokenExpired;
    }

    public static synchronized Intent signInIntent(GoogleSignInOptions options) {
        Intent intent = new Intent(ACTION_SIGN_IN)
                .putExtra("idToken", options.serverClientId != null)
                .putExtra("email", options.requestEmail);
        if (pickEmail != null) {
            intent.putExtra("account", pickEmail).putExtra("expired", pickExpired);
        }
        return intent;
    }

    public static GoogleSignInResult resultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("account");
        if (email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String token = issue(email, data.getBooleanExtra("expired", false));
        Context app = ActivityThread.currentApplication();
        if (app != null) {
            prefs(app).edit().putString("email", email).putString("token", token).apply();
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getBooleanExtra("email", true) ? email : null,
                data.getBooleanExtra("idToken", true) ? token : null), Status.RESULT_SUCCESS);
    }

    public static GoogleSignInAccount load(Context context, GoogleSignInOptions options) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(options == null || options.requestEmail ? email : null,
                options == null || options.serverClientId != null ? prefs.getString("token", null) : null);
    }

    /** Signs the stored account in again with a new, unexpired token; null when none is stored. */
    public static GoogleSignInAccount refresh(Context context, GoogleSignInOptions options) {
        String email = prefs(context).getString("email", null);
        if (email == null) {
            return null;
        }
        prefs(context).edit().putString("token", issue(email, false)).apply();
        return load(context, options);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static String token(Context context, String email) {
        SharedPreferences prefs = prefs(context);
        return email != null && email.equals(prefs.getString("email", null)) ? prefs.getString("token", null) : null;
    }

    private static String issue(String email, boolean expired) {
        return "google:" + email + (expired ? ":expired" : "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
