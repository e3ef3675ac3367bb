/*
 * Serializable holder for a user's id, name, picture and email.
 */
package com.ellaren.cameraeatsfirst.common.model;

import java.io.Serializable;

public class UserProfile implements Serializable{

    String userId;
    String fullName;
    String profilePic;
    String email;
}
