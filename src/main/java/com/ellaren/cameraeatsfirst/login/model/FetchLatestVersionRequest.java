/*
 * Request holding only the build string, set through setBuild.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

public class FetchLatestVersionRequest implements Serializable {
    String build;

    public void setBuild(String build) {
        this.build = build;
    }
}
