// Stand-in for the Facebook SDK's CallbackManager (com.facebook:facebook-core): the app hands it
// its activity results, and it passes the Facebook login's result to the registered callback.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
