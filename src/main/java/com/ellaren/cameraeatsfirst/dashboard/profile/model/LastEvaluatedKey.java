/*
 * Meal id, user id and integer timestamp, returned by UserLogsResponse and sent back in
 * UserLogsRequest.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.model;

import java.io.Serializable;

public class LastEvaluatedKey implements Serializable {
    String meal_id;
    String user_id;
    Integer timestamp;
}
