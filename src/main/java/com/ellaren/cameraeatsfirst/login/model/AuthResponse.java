/*
 * Reply to an auth request. status has no getter, so callers read only the identity id and the
 * new_user text.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

/**
 * new_user is the text "true" for a first sign-in.
 */
public class AuthResponse implements Serializable {
    String status;
    String identity_id;
    String new_user;

    public String getIdentityId() {
        return identity_id;
    }

    public String getNewUser() {
        return new_user;
    }
}
