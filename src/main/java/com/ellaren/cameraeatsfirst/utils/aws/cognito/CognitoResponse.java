/*
 * Serializable holder exposing one status string; no method here sets it.
 */
package com.ellaren.cameraeatsfirst.utils.aws.cognito;

import java.io.Serializable;

public class CognitoResponse implements Serializable
{

    String status;

    public String getStatus() {
        return status;
    }
}
