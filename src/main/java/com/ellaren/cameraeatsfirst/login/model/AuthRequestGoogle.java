/*
 * Carries an id token and an access token on top of AuthRequest's fields; each has its own setter
 * and stays null if skipped.
 */
package com.ellaren.cameraeatsfirst.login.model;

public class AuthRequestGoogle extends AuthRequest {
    String primary_id_token;
    String primary_access_token;

    public void setPrimaryIdToken(String primary_id_token) {
        this.primary_id_token = primary_id_token;
    }

    public void setPrimaryAccessToken(String primary_access_token) {
        this.primary_access_token = primary_access_token;
    }
}
