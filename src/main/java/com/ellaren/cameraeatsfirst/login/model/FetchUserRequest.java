/*
 * Request naming the identity to look up; the id stays null until setIdentityId runs.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

public class FetchUserRequest implements Serializable {
    String identity_id;

    public void setIdentityId(String identity_id) {
        this.identity_id = identity_id;
    }
}
