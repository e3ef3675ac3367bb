/*
 * Static fields shared by every screen without an instance: the last location, the reported meal
 * ids and the tag list. Their values last only as long as the process.
 */
package com.ellaren.cameraeatsfirst;

import com.ellaren.cameraeatsfirst.common.model.Tag;

import java.util.ArrayList;

public class AppConstants {

    public static final String COGNITO_IDENTITY_POOL_ID = "us-east-1:3f6c2a9e-5b1d-4e7a-9c08-d2e4b6a1f573";

    /**
     * Last known device location; 0 until the first fix.
     */
    public static Double latitude = 0.0;
    public static Double longitude = 0.0;

    /**
     * Meal ids the user has already reported.
     */
    public static ArrayList<String> reportedMealIds = new ArrayList<>();

    /**
     * Sorted tag list; null until it is fetched.
     */
    public static ArrayList<Tag> tags;
}
