/*
 * Adds one access token to the identity and provider fields of AuthRequest.
 */
package com.ellaren.cameraeatsfirst.login.model;

public class AuthRequestFb extends AuthRequest {
    String primary_access_token;

    public void setPrimaryAccessToken(String primary_access_token) {
        this.primary_access_token = primary_access_token;
    }
}
