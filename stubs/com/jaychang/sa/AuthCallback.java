// Stand-in for SimpleAuth's AuthCallback (com.jaychang:simpleauth), which isn't served here: how
// a social sign-in reports its outcome.
package com.jaychang.sa;

public interface AuthCallback {

    void onSuccess(SocialUser socialUser);

    void onError(Throwable error);

    void onCancel();
}
