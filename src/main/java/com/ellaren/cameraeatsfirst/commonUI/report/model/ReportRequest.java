/*
 * Describes one report: the meal, the reporting user, the meal's creator and the reasons. The
 * field names use underscores, and it is sent to the API as is.
 */
package com.ellaren.cameraeatsfirst.commonUI.report.model;

import java.io.Serializable;

public class ReportRequest implements Serializable {
    private String meal_id;
    private String reporting_user_id;
    private String meal_creator_user_id;
    private ReportReasonModel reporting_reason;

    public ReportRequest(String meal_id, String reporting_user_id, String meal_creator_user_id, ReportReasonModel reporting_reason) {
        this.meal_id = meal_id;
        this.reporting_user_id = reporting_user_id;
        this.meal_creator_user_id = meal_creator_user_id;
        this.reporting_reason = reporting_reason;
    }

    /**
     * Lets the submitter set the reporting user after the request is built, since the fragment
     * passes null for it.
     */
    public void setReportingUserId(String reporting_user_id) {
        this.reporting_user_id = reporting_user_id;
    }

    public String getMealId() {
        return meal_id;
    }

}
