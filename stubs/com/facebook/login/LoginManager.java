// Stand-in for the Facebook SDK's LoginManager (com.facebook:facebook-login): the Facebook app,
// its login dialog and Facebook's servers can't be had here. A run or test names the account the
// login dialog returns with setAccount(userId, name, email, tokenExpired) (null userId: none).
// logInWithReadPermissions starts the dialog for a result (request code LOGIN_REQUEST_CODE); the
// dialog's intent carries that account, and the result comes back with it as its data:
//     IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
//     shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
// The app passes the result to its CallbackManager, which makes the account's token current on
// the install (see AccessToken) and calls onSuccess; RESULT_CANCELED or no account means the user
// backed out (onCancel). logOut() removes the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";

    private static LoginManager instance;
    private static String accountUserId;
    private static String accountName;
    private static String accountEmail;
    private static boolean accountTokenExpired;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The account the login dialog returns; a null userId makes it return none. */
    public static synchronized void setAccount(String userId, String name, String email, boolean tokenExpired) {
        accountUserId = userId;
        accountName = name;
        accountEmail = email;
        accountTokenExpired = tokenExpired;
    }

    /**
     * Permissions are passed along unchecked, where the SDK throws FacebookException for a publish
     * or manage permission in a read request.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        synchronized (LoginManager.class) {
            if (accountUserId != null) {
                intent.putExtra("user_id", accountUserId);
                intent.putExtra("name", accountName);
                intent.putExtra("email", accountEmail);
                intent.putExtra("token_expired", accountTokenExpired);
            }
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * A CallbackManager not made by CallbackManager.Factory fails with ClassCastException here,
     * where the SDK throws FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    /**
     * onError is never called here, where the SDK reports a failed login through it.
     */
    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED || data == null || data.getStringExtra("user_id") == null) {
            callback.onCancel();
        } else {
            AccessToken token = new AccessToken(data.getStringExtra("user_id"), data.getStringExtra("name"),
                    data.getStringExtra("email"), data.getBooleanExtra("token_expired", false));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
