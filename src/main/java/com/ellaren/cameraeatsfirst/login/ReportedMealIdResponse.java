/*
 * Reply whose data carries the reported meal ids; status has no getter, and unset fields read as
 * null.
 */
package com.ellaren.cameraeatsfirst.login;

import java.io.Serializable;

public class ReportedMealIdResponse implements Serializable {
    String status;
    Data data;

    public Data getData() {
        return data;
    }

    public class Data implements Serializable {
        String[] meal_ids;

        public String[] getMealIds() {
            return meal_ids;
        }
    }
}
