/*
 * Gives a SocialLoginManager its CognitoLoginStore by writing the field directly, with no check: a
 * null store is stored as null, and a null manager throws.
 */
package com.ellaren.cameraeatsfirst.utils.aws.cognito;

public final class SocialLoginManagerInjector {

    /**
     * Inject the loginStore into the SocialLoginManager
     */
    public static void setLoginStore(SocialLoginManager socialLoginManager, CognitoLoginStore loginStore) {
        // Writes the package-visible loginStore field directly, so this class must stay in
        // SocialLoginManager's package.
        socialLoginManager.loginStore = loginStore;
    }
}
