/*
 * Reply with a status and the latest app details: a version string and a force-update flag.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

public class FetchLatestVersionResponse implements Serializable {
    String status;
    AppDetail app_details;

    public String getStatus() {
        return status;
    }

    public AppDetail getAppDetails() {
        return app_details;
    }

    public class AppDetail implements Serializable {
        String version;
        /**
         * This is a boxed Boolean, so getForceUpdate returns null when unset, and unboxing that
         * throws NullPointerException. The setter takes a primitive, so it never stores null.
         */
        Boolean force_update;

        public String getVersion() {
            return version;
        }

        public Boolean getForceUpdate() {
            return force_update;
        }

        public void setForceUpdate(boolean force_update) {
            this.force_update = force_update;
        }
    }
}
