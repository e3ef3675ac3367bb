/*
 * Base fields of an auth request, the identity id and the provider name, each null until its
 * setter runs.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

/**
 * CF-auth request. The subclasses add the tokens of their sign-in provider.
 */
public class AuthRequest implements Serializable {
    String identity_id;
    String authentication_provider;

    public void setIdentityId(String identity_id) {
        this.identity_id = identity_id;
    }

    public void setAuthenticationProvider(String authentication_provider) {
        this.authentication_provider = authentication_provider;
    }
}
