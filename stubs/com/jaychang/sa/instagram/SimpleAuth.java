// Stand-in for SimpleAuth's Instagram sign-in (com.jaychang:simpleauth-instagram): Instagram's
// sign-in page can't be reached here. connectInstagram connects the account a run or test names
// with setAccount (as the user would sign in on that page) and reports it on the main thread;
// with none named the user backs out (onCancel). disconnectInstagram ends the connection.
package com.jaychang.sa.instagram;

import android.os.Handler;
import android.os.Looper;

import com.jaychang.sa.AuthCallback;
import com.jaychang.sa.SocialUser;

import java.util.List;

public final class SimpleAuth {

    private static SocialUser account;
    private static SocialUser connected;

    private SimpleAuth() {
    }

    /** The account that signs in; null makes the user back out. */
    public static synchronized void setAccount(String userId, String username) {
        account = userId == null ? null : new SocialUser(userId, username);
    }

    /**
     * The scopes are ignored here, while the library asks Instagram for them on its sign-in page.
     */
    public static synchronized void connectInstagram(List<String> scopes, final AuthCallback callback) {
        final SocialUser user = account;
        connected = user;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (user == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(user);
            }
        });
    }

    public static synchronized void disconnectInstagram() {
        connected = null;
    }
}
