// Stand-in for Google Play services' GoogleAuthException (play-services-auth-base): the Google Play
// services app and Google's account servers are not on these machines.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
